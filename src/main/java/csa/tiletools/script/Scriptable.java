/*
 * Lets an object set its variables in a BeanShell Interpreter and name its script pool.
 */
package csa.tiletools.script;

import bsh.EvalError;
import bsh.Interpreter;

public interface Scriptable
{
  public void setScriptVars(Interpreter interpreter) throws EvalError;
  public String getScriptPoolBaseName();
}
