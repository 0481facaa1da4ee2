// Touch the drawing: the turtle draws a line to each point touched

text.output("Touch the drawing panel.");
algo.onTouch(function (x, y) {
	algo.lineTo(x, y);
	util.info("touched");
});
