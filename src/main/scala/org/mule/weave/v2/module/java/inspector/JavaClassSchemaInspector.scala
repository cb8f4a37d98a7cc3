/*
 * Checks, during scope inspection, that Java class names written in DataWeave scripts can be
 * loaded and are accessible under the module system. The inspector handles two shapes of binary
 * expression: an "as" coercion whose type carries a schema, and a metadata injection with an
 * object literal on its right side. In both shapes the "class" entry is read either as a string
 * literal or by following a variable reference to the string assigned in its var directive. The
 * resulting name is expanded into the classes it mentions, and each one that is not primitive or
 * array gets a warning if it cannot be loaded or is not accessible.
 */
package org.mule.weave.v2.module.java.inspector

import org.mule.weave.v2.grammar.{AsOpId, MetadataInjectorOpId}
import org.mule.weave.v2.inspector.CodeInspector
import org.mule.weave.v2.model.service.NoSecurityManagerService
import org.mule.weave.v2.module.commons.java.{ClassLoaderService, JavaTypesHelper, JpmsValidationHelper}
import org.mule.weave.v2.module.commons.java.writer.ClassSchemaNode
import org.mule.weave.v2.module.java.{ClassNotFoundMessage, JpmsInaccessibleClassMessage, ReflectionJavaClassLoaderHelper}
import org.mule.weave.v2.parser.ast.AstNode
import org.mule.weave.v2.parser.ast.header.directives.VarDirective
import org.mule.weave.v2.parser.ast.operators.BinaryOpNode
import org.mule.weave.v2.parser.ast.structure.schema.SchemaPropertyNode
import org.mule.weave.v2.parser.ast.structure.{KeyNode, KeyValuePairNode, ObjectNode, StringNode}
import org.mule.weave.v2.parser.ast.types.WeaveTypeNodeWithSchema
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode
import org.mule.weave.v2.parser.phase.{AstNodeResultAware, ParsingContext, ScopeNavigatorResultAware}
import org.mule.weave.v2.scope.ScopesNavigator

import scala.util.Try

object JavaClassSchemaInspector extends CodeInspector[AstNodeResultAware[_] with ScopeNavigatorResultAware] {

  override def inspect(node: AstNode, scopeData: AstNodeResultAware[_] with ScopeNavigatorResultAware, parsingContext: ParsingContext): Unit = {
    node match {
      case binary : BinaryOpNode if binary.binaryOpId == AsOpId && binary.rhs.isInstanceOf[WeaveTypeNodeWithSchema] =>
        val weaveTypeNodeWithSchema = binary.rhs.asInstanceOf[WeaveTypeNodeWithSchema]
        weaveTypeNodeWithSchema.asSchema.foreach { schemaNode =>
          // A schema without a usable "class" entry yields None, and no check or message follows.
          val className = extractClassValue(schemaNode.properties, scopeData.scope)
          className match {
            case Some(name) => validateClass(name, node, parsingContext)
            case None => //nothing to do
          }
        }
      case binary : BinaryOpNode if binary.binaryOpId == MetadataInjectorOpId && binary.rhs.isInstanceOf[ObjectNode] =>
        val objectNode = binary.rhs.asInstanceOf[ObjectNode]
        val className = extractClassFromObject(objectNode, scopeData.scope)
        className match {
          case Some(name) => validateClass(name, node, parsingContext)
          case None => //nothing to do
        }
      case _ =>
    }
  }

  /**
   * collectFirst stops at the first "class" property with a literal or reference value, so an
   * unresolvable reference gives None even when a later "class" property exists.
   */
  private def extractClassValue(properties: Seq[SchemaPropertyNode], scope : ScopesNavigator): Option[String] = {
    properties.collectFirst {
      case SchemaPropertyNode(StringNode("class", _), _, StringNode(value, _), _, _) =>
        Some(value)
      case SchemaPropertyNode(StringNode("class", _), _, vrn : VariableReferenceNode, _, _) =>
        resolveVariableStringValue(vrn, scope)
    }.flatten
  }

  private def extractClassFromObject(obj: ObjectNode, scope : ScopesNavigator): Option[String] = {
    obj.children.collectFirst {
      // Only keys that are plain string nodes match; other key forms or value kinds leave the
      // object unchecked.
      case KeyValuePairNode(KeyNode(StringNode("class", _), _), StringNode(className, _), _) =>
        Some(className)
      case KeyValuePairNode(KeyNode(StringNode("class", _), _), vrn : VariableReferenceNode, _) =>
        resolveVariableStringValue(vrn, scope)
    }.flatten
  }

  /**
   * Follows the reference to its declaration, climbs to the enclosing var directive and returns
   * its value only when it is a string literal; any other value or a declaration outside a var
   * directive gives None.
   */
  private def resolveVariableStringValue(vrn: VariableReferenceNode, scope: ScopesNavigator): Option[String] = {
    scope.resolveReference(vrn).flatMap { declarationNode =>
      val varDirectiveOpt = scope.astNavigator.parentWithType(declarationNode, classOf[VarDirective])
      varDirectiveOpt.flatMap { varDirective =>
        varDirective.value match {
          case StringNode(value, _) => Some(value)
          case _ => None
        }
      }
    }
  }

  /**
   * Findings are reported as warnings, not errors. The outer Try swallows failures from service
   * lookup, sanitizing or tree building, so such failures produce no message.
   */
  private[inspector] def validateClass(className: String, node: AstNode, parsingContext: ParsingContext): Unit = {
    Try {
      // Falls back to the current thread's context class loader when no ClassLoaderService is
      // registered.
      val classLoaderService = parsingContext.serviceManager.lookupService(classOf[ClassLoaderService], ClassLoaderService(Thread.currentThread().getContextClassLoader))
      // Every match of the helper's pattern is removed from the name before the tree is built.
      val sanitizedClass = JavaTypesHelper.reg.matcher(className).replaceAll("")
      val tree = ClassSchemaNode.buildTree(sanitizedClass, node)
      val classNames = tree.allClassNames.filterNot(name => JpmsValidationHelper.isPrimitiveOrArray(name))
      classNames.foreach { name =>
        Try {
          // Each load has its own Try, so one missing class does not stop checks on the rest; any
          // exception counts as class not found.
          ReflectionJavaClassLoaderHelper.loadClass(name, classLoaderService, NoSecurityManagerService, node, false)
        }.toOption match {
          case Some(clazz) =>
            if (!JpmsValidationHelper.isAccessibleInJpms(clazz)) {
              parsingContext.messageCollector.warning(JpmsInaccessibleClassMessage(name), node.location())
            }
          case None =>
            parsingContext.messageCollector.warning(ClassNotFoundMessage(name), node.location())
        }
      }
    }
  }
}
