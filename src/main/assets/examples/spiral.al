// A coloured spiral: each line a bit longer than the last

algo.hide();
set c = 1;
for (set i = 0; i < 100; i++) {
	algo.setColor(c);
	algo.go(i * 2);
	algo.turnRight(91);
	c++;
	if (c > 15) {
		c = 1;
	}
}
util.info("Spiral drawn");
