/*
 * Runtime error for a source file that cannot be found, with the message naming the file and the
 * position taken from the given AST node's token.
 */
package fr.elsavio.algoid.language.exception;

import fr.elsavio.al.exception.ALRuntimeException;
import fr.elsavio.al.visitor.RuntimeContext;
import fr.elsavio.jasi.ast.AST;

public class FileNotFoundException extends ALRuntimeException {

	private static final long serialVersionUID = 4719363091830960124L;
	
	public FileNotFoundException (String fileName, AST<? extends AST, RuntimeContext> ast) {
		super(String.format("File [%s] not found !", fileName), ast.getToken());
	}

}
