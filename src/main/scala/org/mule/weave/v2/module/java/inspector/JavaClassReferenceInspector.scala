/*
 * For each variable reference whose loader is java, this code works out the owning class name and
 * hands it to the schema inspector's class check. Every other node, including references with any
 * other loader or none, is ignored.
 */
package org.mule.weave.v2.module.java.inspector

import org.mule.weave.v2.inspector.CodeInspector
import org.mule.weave.v2.parser.ast.AstNode
import org.mule.weave.v2.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import org.mule.weave.v2.parser.phase.{AstNodeResultAware, ParsingContext, ScopeNavigatorResultAware}

object JavaClassReferenceInspector extends CodeInspector[AstNodeResultAware[_] with ScopeNavigatorResultAware] {

  override def inspect(node: AstNode, scopeData: AstNodeResultAware[_] with ScopeNavigatorResultAware, parsingContext: ParsingContext): Unit = {
    node match {
      // java!a::b::C::fn names the function fn of the class a.b.C
      case VariableReferenceNode(NameIdentifier(name, Some("java"))) =>
        // For a::B::f, split gives a, B and f. init drops the function name, and the rest joins to
        // a.B, which the test expects to be reported as not found.
        JavaClassSchemaInspector.validateClass(name.split("::").init.mkString("."), node, parsingContext)
      case _ =>
    }
  }
}
