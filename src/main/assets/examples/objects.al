// Objects: a model, new instances, a method using this, a child object

set animal = object () {
	set name = "animal";
	set speak = function () {
		text.output(this.name);
	};
};

set dog = new animal;
dog.name = "Rex";
dog.speak();

// puppy gets speak from its parent animal
set puppy = object (animal) {
	set name = "puppy";
};
set p = new puppy;
p.speak();

util.info("The animals spoke");
