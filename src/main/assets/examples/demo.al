/*
 * Demo: the turtle draws a star and a hexagon,
 * the text panel says hello, the log tells what happens.
 */

util.info("Demo started");
text.output("Hello! Watch the turtle draw.");

// a star: five lines, turning 144 degrees each time
algo.setColor(10);
loop (5) {
	algo.go(100);
	algo.turnRight(144);
}

// a hexagon
set sides = 6;
algo.setColor(12);
for (set i = 0; i < sides; i++) {
	algo.go(50);
	algo.turnLeft(360 / sides);
}

text.output("Done!");
util.info("Demo finished");
