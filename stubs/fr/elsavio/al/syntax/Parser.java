/*
 * Stand-in for the AL language library (fr.elsavio.al / fr.elsavio.jasi), which no registry serves:
 * a small working replacement with only the members this project calls.
 */
package fr.elsavio.al.syntax;

import fr.elsavio.al.ast.Expressions.*;
import fr.elsavio.al.ast.Node;
import fr.elsavio.al.ast.Node.Expr;
import fr.elsavio.al.ast.Statements.*;
import fr.elsavio.al.data.MutableVariant;
import fr.elsavio.jasi.exception.JASIException;
import fr.elsavio.jasi.lexer.Token;
import fr.elsavio.jasi.lexer.TokenType;

import java.util.ArrayList;
import java.util.List;

/**
 * Recursive-descent parser of AL. Binary operators, loosest first: || (or), && (and), == !=, < > <= >=,
 * + -, * / %; then prefix - ! not new, then postfix calls, [index], .member, ++ --. Assignments (= += -= *= /=)
 * are expressions.
 */
class Parser {

	private static final String[][] LEVELS = {
			{"||", "or"}, {"&&", "and"}, {"==", "!="}, {"<", ">", "<=", ">="}, {"+", "-"}, {"*", "/", "%"}};

	private final String source;
	private final List<Token> tokens = new ArrayList<Token>();
	private final Token end;
	private String unterminated;
	private int index;

	/**
	 * An unterminated string or comment can only be the last token: it becomes the end, reported when reached.
	 */
	Parser(List<Token> all, String source) {
		this.source = source;
		int endPos = source.length();
		for (Token token : all) {
			String text = token.getText();
			if (token.getType() == Syntax.COMMENT) {
				if (text.startsWith("/*") && (text.length() < 4 || !text.endsWith("*/"))) {
					unterminated = "Unterminated comment !";
					endPos = token.getPos();
				}
			} else if (token.getType() == Syntax.STRING && string(token) == null) {
				unterminated = "Unterminated string !";
				endPos = token.getPos();
			} else {
				tokens.add(token);
			}
		}
		end = new Token(TokenType.SYMBOL, "", endPos);
		tokens.add(end);
	}

	Program parse() {
		List<Node> statements = new ArrayList<Node>();
		Token first = peek();
		while (peek() != end) {
			add(statements, statement());
		}
		return new Program(first, statements);
	}

	/**
	 * The text of a string token, escapes resolved, or null when it is unterminated.
	 */
	private static String string(Token token) {
		String text = token.getText();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\' && ++i < text.length()) {
				c = text.charAt(i);
				c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
			}
			sb.append(c);
		}
		return null;
	}

	private Token peek() {
		Token token = tokens.get(index);
		if (token == end && unterminated != null) {
			throw new JASIException(unterminated, token.getPos());
		}
		return token;
	}

	private boolean at(String text) {
		return peek().getText().equals(text);
	}

	private Token next() {
		Token token = peek();
		if (token != end) {
			index++;
		}
		return token;
	}

	private boolean accept(String text) {
		if (at(text)) {
			index++;
			return true;
		}
		return false;
	}

	private Token expect(String text) {
		if (!at(text)) {
			throw expected("'" + text + "'");
		}
		return next();
	}

	private JASIException expected(String what) {
		Token token = peek();
		return new JASIException(what + (token == end ? " expected at the end of the text !"
				: " expected instead of '" + token.getText() + "' !"), token.getPos());
	}

	private Token identifier() {
		if (peek().getType() != Syntax.IDENT) {
			throw expected("Name");
		}
		return next();
	}

	private static void add(List<Node> statements, Node statement) {
		if (statement != null) {
			statements.add(statement);
		}
	}

	private String line(Token token) {
		int line = 1;
		for (int i = 0; i < token.getPos(); i++) {
			line += source.charAt(i) == '\n' ? 1 : 0;
		}
		return String.valueOf(line);
	}

	/**
	 * A statement, or null for an empty one (`;`).
	 */
	private Node statement() {
		Token token = peek();
		if (accept(";")) {
			return null;
		} else if (at("{")) {
			return block("block");
		} else if (accept("set")) {
			Node declare = declaration(token);
			expect(";");
			return declare;
		} else if (accept("if")) {
			Expr condition = condition();
			Node then = body();
			return new If(token, condition, then, accept("else") ? body() : null);
		} else if (accept("loop")) {
			Expr count = condition();
			return new Loop(token, null, count, null, false, null, body());
		} else if (accept("while")) {
			Expr condition = condition();
			return new Loop(token, null, null, condition, false, null, body());
		} else if (accept("do")) {
			Block body = body();
			expect("until");
			Expr condition = condition();
			accept(";");
			return new Loop(token, null, null, condition, true, null, body);
		} else if (accept("for")) {
			expect("(");
			Node init = at(";") ? null : at("set") ? declaration(next()) : expression();
			expect(";");
			Expr condition = at(";") ? null : expression();
			expect(";");
			Expr update = at(")") ? null : expression();
			expect(")");
			return new Loop(token, init, null, condition, false, update, body());
		} else if (accept("break") || accept("return")) {
			Expr value = token.getText().equals("break") || at(";") ? null : expression();
			expect(";");
			return new Exit(token, value, token.getText().equals("return"));
		} else if (accept("import")) {
			if (peek().getType() != Syntax.STRING) {
				throw expected("File name");
			}
			String name = string(next());
			expect(";");
			return new Import(token, name);
		}
		Expr expression = expression();
		expect(";");
		return expression;
	}

	private Node declaration(Token token) {
		String name = identifier().getText();
		return new Declare(token, name, accept("=") ? expression() : null);
	}

	private Expr condition() {
		expect("(");
		Expr condition = expression();
		expect(")");
		return condition;
	}

	/**
	 * The body of a control statement: a block, or one statement in a scope of its own.
	 */
	private Block body() {
		if (at("{")) {
			return block("block");
		}
		List<Node> statements = new ArrayList<Node>();
		Token token = peek();
		add(statements, statement());
		return new Block(token, statements, "block");
	}

	/**
	 * `{ statements }`, in a new scope of this name (none when null).
	 */
	private Block block(String name) {
		Token token = expect("{");
		List<Node> statements = new ArrayList<Node>();
		while (!accept("}")) {
			if (peek() == end) {
				throw expected("'}'");
			}
			add(statements, statement());
		}
		return new Block(token, statements, name);
	}

	private List<Expr> list(String close) {
		List<Expr> items = new ArrayList<Expr>();
		if (!accept(close)) {
			do {
				items.add(expression());
			} while (accept(","));
			expect(close);
		}
		return items;
	}

	private Expr expression() {
		Expr left = binary(0);
		Token token = peek();
		if (at("=") || at("+=") || at("-=") || at("*=") || at("/=")) {
			if (!left.isAssignable()) {
				throw new JASIException("Only a variable, a member or an array item can be assigned !", token.getPos());
			}
			next();
			return new Assign(token, left, expression());
		}
		return left;
	}

	private Expr binary(int level) {
		if (level == LEVELS.length) {
			return unary();
		}
		Expr left = binary(level + 1);
		while (true) {
			Token token = peek();
			boolean found = false;
			for (String op : LEVELS[level]) {
				found |= at(op);
			}
			if (!found) {
				return left;
			}
			next();
			// "or" and "and" are || and &&
			left = new Binary(token, level < 2 ? LEVELS[level][0] : token.getText(), left, binary(level + 1));
		}
	}

	private Expr unary() {
		Token token = peek();
		if (accept("-") || accept("!") || accept("not") || accept("new")) {
			return new Unary(token, unary());
		}
		Expr expression = primary();
		while (true) {
			token = peek();
			if (accept("(")) {
				expression = new Call(expression.getToken(), expression, list(")"));
			} else if (accept("[")) {
				expression = new Index(token, expression, expression());
				expect("]");
			} else if (accept(".")) {
				expression = new Member(identifier(), expression);
			} else if (at("++") || at("--")) {
				if (!expression.isAssignable()) {
					throw new JASIException("Only a variable, a member or an array item can be incremented !", token.getPos());
				}
				next();
				expression = new Postfix(token, expression);
			} else {
				return expression;
			}
		}
	}

	private Expr primary() {
		Token token = peek();
		TokenType type = token.getType();
		if (type == Syntax.NUMBER) {
			next();
			return new Literal(token, new MutableVariant().setNumber(Double.parseDouble(token.getText())));
		} else if (type == Syntax.STRING) {
			next();
			return new Literal(token, new MutableVariant().setString(string(token)));
		} else if (type == Syntax.BOOLEAN) {
			next();
			return new Literal(token, new MutableVariant().setBoolean(token.getText().equals("true")));
		} else if (type == Syntax.IDENT) {
			next();
			return new Name(token);
		} else if (accept("(")) {
			Expr expression = expression();
			expect(")");
			return expression;
		} else if (accept("this") || accept("supers")) {
			return new This(token);
		} else if (accept("array")) {
			expect("{");
			return new ArrayLiteral(token, list("}"));
		} else if (accept("function")) {
			expect("(");
			List<String> parameters = new ArrayList<String>();
			if (!accept(")")) {
				do {
					parameters.add(identifier().getText());
				} while (accept(","));
				expect(")");
			}
			return new FunctionLiteral(token, "function#" + line(token), parameters.toArray(new String[0]), block(null));
		} else if (accept("object")) {
			expect("(");
			List<Expr> parents = list(")");
			return new ObjectLiteral(token, "object#" + line(token), parents, block(null));
		}
		throw expected("Expression");
	}
}
