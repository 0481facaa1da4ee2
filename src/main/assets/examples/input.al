// Asks for a number, then draws a polygon with that many sides

text.inputNumber("How many sides?", function (n) {
	text.output("Sides:");
	text.output(n);
	loop (n) {
		algo.go(300 / n);
		algo.turnRight(360 / n);
	}
});
