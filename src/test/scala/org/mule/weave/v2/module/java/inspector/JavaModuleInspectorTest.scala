/*
 * Runs the inspection phase over hand-built syntax trees and checks the warnings it collects, and
 * also checks that the class lookup obeys its setting. The trees are built to match the DataWeave
 * snippets in the comments above them. Each run call gets a fresh parsing context by default, so
 * warnings from one assertion never carry into the next.
 */
package org.mule.weave.v2.module.java.inspector

import org.junit.Assert.assertEquals
import org.junit.Test
import org.mule.weave.v2.grammar.{AsOpId, MetadataInjectorOpId}
import org.mule.weave.v2.inspector.InspectionPhase.run
import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.module.java.{ClassNotFoundMessage, JpmsInaccessibleClassMessage}
import org.mule.weave.v2.module.pojo.CompatibilityFlaggedClassBeanDefinitionLookup
import org.mule.weave.v2.parser.ast.DocumentNode
import org.mule.weave.v2.parser.ast.header.directives.VarDirective
import org.mule.weave.v2.parser.ast.operators.BinaryOpNode
import org.mule.weave.v2.parser.ast.structure._
import org.mule.weave.v2.parser.ast.structure.schema._
import org.mule.weave.v2.parser.ast.types.WeaveTypeNodeWithSchema
import org.mule.weave.v2.parser.ast.variables._

class JavaModuleInspectorTest {

  /**
   * A loader of Some("java") marks the name as java!name, which is the only form the reference
   * inspector acts on.
   */
  private def reference(name: String, loader: Option[String] = None) = VariableReferenceNode(NameIdentifier(name, loader))

  @Test def schemaInspectorWarns(): Unit = {
    // payload as Object {class: "java.util.List<a.B>"}
    val schema = SchemaNode(Seq(SchemaPropertyNode(StringNode("class"), value = StringNode("java.util.List<a.B>"))))
    val as = BinaryOpNode(AsOpId, reference("payload"), WeaveTypeNodeWithSchema("Object", Some(schema)))
    // Only a.B is expected: java.util.List resolves, so the unknown type argument is the sole
    // warning.
    assertEquals(Seq(ClassNotFoundMessage("a.B")), run(DocumentNode(Nil, as)))
    // var cls = "sun.nio.ch.Net" --- payload <~ {class: cls}
    val cls = VarDirective(NameIdentifier("cls"), StringNode("sun.nio.ch.Net"))
    val obj = ObjectNode(Seq(KeyValuePairNode(KeyNode(StringNode("class")), reference("cls"))))
    // Here the class name arrives through the variable cls, resolved via the header var directive.
    // java.base does not export sun.nio.ch to all modules, so the class loads but yields the JPMS
    // message rather than not-found.
    assertEquals(Seq(JpmsInaccessibleClassMessage("sun.nio.ch.Net")), run(DocumentNode(Seq(cls), BinaryOpNode(MetadataInjectorOpId, reference("payload"), obj))))
  }

  @Test def referenceInspectorWarns(): Unit =
    assertEquals(Seq(ClassNotFoundMessage("a.B")), run(DocumentNode(Nil, reference("a::B::f", Some("java")))))

  @Test def lookupFollowsTheSetting(): Unit = {
    val lookup = new CompatibilityFlaggedClassBeanDefinitionLookup {
      override def doLookup(clazz: Class[_]): Option[Class[_]] = Some(clazz)
    }
    // With the lookup setting on, the result of doLookup comes back; with it off, the same class
    // gives None.
    assertEquals(Some(classOf[String]), lookup.lookup(classOf[String], new SettingsService(true)))
    assertEquals(None, lookup.lookup(classOf[String], new SettingsService(false)))
  }
}
