/*
 * Holds a named C code fragment as a list of source lines, starting as one printf of the name, pid
 * and parent pid. setCode replaces the lines wholesale, and getCode returns them with an indent
 * prefix on each. The static header gives a C main wrapper. Equality, hashing and toString use
 * only the name.
 */
import java.util.ArrayList;
import java.util.List;

public class Proceso {
	private String nombre=null;
	private List<String> code=new ArrayList<String>();

	public Proceso() {
		this("main");
	}
	public Proceso(String n) {
		// The name must be set first because the default printf line embeds it.
		setNombre(n);
		setDefaultCode();
	}

	public void setNombre(String s) {
		nombre=s;
	}
	public void setCode(String s) {
		// split drops trailing empty strings, so "a\nb\n" stores two lines.
		String[] lines=s.split("\n");
		code.clear();
		for (String l:lines) code.add(l);
	}

	// "@main" marks where the generated process code is inserted
	public static String getHeaderProgram(){
		StringBuffer sb=new StringBuffer("#include <stdio.h>\n#include <stdlib.h>\n#include <sys/types.h>\n#include <sys/wait.h>\n#include <unistd.h>\nextern char **environ;\n");
		sb.append("int main(int argc, char **argv) {\n\tpid_t pid;\n@main\n\treturn 0;\n}\n");
		return sb.toString();
	}
	public String getNombre(){
		return nombre;
	}
	public String getCode() {
		return getCode("");
	}
	public String getCode(String tabs) {
		StringBuffer sb=new StringBuffer();
		for (String l:code) {
			// Each line gets the prefix and a newline, so getCode("\t") on the default code yields
			// one tab-indented printf line.
			sb.append(tabs+l+"\n");
		}
		return sb.toString();
	}
	private void setDefaultCode(){
		code.add("printf(\"proceso ["+getNombre()+"] pid=%d ppid=%d\\n\",getpid(),getppid());");
	}
	public String toString() {
		return getNombre();
	}
	public int hashCode() {
		return getNombre().hashCode();
	}
	public boolean equals(Object obj) {
		Proceso p=(Proceso) obj;
		return getNombre().equals(p.getNombre());
	}
}
