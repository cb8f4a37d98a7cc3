/*
 * Registers the Java module's two scope inspectors, the schema class check and the class reference
 * check, which both need AST and scope-navigator results.
 */
package org.mule.weave.v2.module.java.inspector

import org.mule.weave.v2.inspector.{CodeInspector, CodeInspectorProvider}
import org.mule.weave.v2.parser.phase.{AstNodeResultAware, ScopeNavigatorResultAware}

class JavaModuleInspectorProvider extends CodeInspectorProvider {

  override def scopeInspectors: Seq[CodeInspector[AstNodeResultAware[_] with ScopeNavigatorResultAware]] = Seq(
    JavaClassSchemaInspector,
    JavaClassReferenceInspector
  )

}
