// Stand-in for the host compiler: the types this module uses and an inspection phase over a tree built by hand; no parser.
package org.mule.weave.v2 {
  package grammar {
    sealed trait BinaryOpIdentifier
    case object AsOpId extends BinaryOpIdentifier
    case object MetadataInjectorOpId extends BinaryOpIdentifier
  }
  package parser {
    import parser.ast.AstNode
    trait Message { def message: String }
    case class WeaveLocation(node: AstNode)
    class MessageCollector {
      val warningMessages = scala.collection.mutable.ArrayBuffer[(Message, WeaveLocation)]()
      def warning(message: Message, location: WeaveLocation): Unit = warningMessages += ((message, location))
    }
    package ast {
      trait AstNode extends Product {
        def children(): Seq[AstNode] = productIterator.toSeq.flatMap {
          case nodes: Seq[_] => nodes
          case field => Seq(field)
        }.collect { case node: AstNode => node }
        def location(): WeaveLocation = WeaveLocation(this)
      }
      case class DocumentNode(directives: Seq[AstNode], root: AstNode) extends AstNode
      package header.directives {
        case class VarDirective(variable: variables.NameIdentifier, value: AstNode) extends AstNode
      }
      package operators {
        case class BinaryOpNode(binaryOpId: grammar.BinaryOpIdentifier, lhs: AstNode, rhs: AstNode) extends AstNode
      }
      package structure {
        case class StringNode(value: String, quotedBy: Option[Char] = None) extends AstNode
        case class KeyNode(keyName: AstNode, ns: Option[AstNode] = None) extends AstNode
        case class KeyValuePairNode(key: KeyNode, value: AstNode, cond: Option[AstNode] = None) extends AstNode
        case class ObjectNode(elements: Seq[AstNode]) extends AstNode
        package schema {
          case class SchemaPropertyNode(name: AstNode, ns: Option[AstNode] = None, value: AstNode, cond: Option[AstNode] = None, comment: Option[String] = None) extends AstNode
          case class SchemaNode(properties: Seq[SchemaPropertyNode]) extends AstNode
        }
      }
      package types {
        case class WeaveTypeNodeWithSchema(typeName: String, asSchema: Option[structure.schema.SchemaNode]) extends AstNode
      }
      package variables {
        case class NameIdentifier(name: String, loader: Option[String] = None) extends AstNode
        case class VariableReferenceNode(variable: NameIdentifier) extends AstNode
      }
    }
    package phase {
      import scope.ScopesNavigator
      trait AstNodeResultAware[T]
      trait ScopeNavigatorResultAware { def scope: ScopesNavigator }
      class ServiceManager(services: Map[Class[_], Any] = Map()) {
        def lookupService[T](clazz: Class[T], default: => T): T = services.get(clazz).map(clazz.cast).getOrElse(default)
      }
      class ParsingContext(val serviceManager: ServiceManager = new ServiceManager(), val messageCollector: MessageCollector = new MessageCollector())
    }
  }
  package scope {
    import parser.ast.{AstNode, DocumentNode}
    import parser.ast.header.directives.VarDirective
    import parser.ast.variables.{NameIdentifier, VariableReferenceNode}
    class AstNavigator(root: AstNode) {
      lazy val allNodes: Seq[AstNode] = below(root)
      private def below(node: AstNode): Seq[AstNode] = node +: node.children().flatMap(below)
      def parentWithType[T](node: AstNode, clazz: Class[T]): Option[T] =
        allNodes.find(_.children().exists(_ eq node)).flatMap { parent =>
          if (clazz.isInstance(parent)) Some(clazz.cast(parent)) else parentWithType(parent, clazz)
        }
    }
    // Only header variables are in scope.
    class ScopesNavigator(root: DocumentNode) {
      val astNavigator = new AstNavigator(root)
      def resolveReference(reference: VariableReferenceNode): Option[NameIdentifier] =
        root.directives.collectFirst { case VarDirective(variable, _) if variable.name == reference.variable.name => variable }
    }
  }
  package inspector {
    import parser.Message
    import parser.ast.{AstNode, DocumentNode}
    import parser.ast.variables.{NameIdentifier, VariableReferenceNode}
    import parser.phase.{AstNodeResultAware, ParsingContext, ScopeNavigatorResultAware}
    import scope.ScopesNavigator
    import scala.collection.JavaConverters._
    trait CodeInspector[T] { def inspect(node: AstNode, scopeData: T, parsingContext: ParsingContext): Unit }
    trait CodeInspectorProvider { def scopeInspectors: Seq[CodeInspector[AstNodeResultAware[_] with ScopeNavigatorResultAware]] }
    object InspectionPhase {
      def run(document: DocumentNode, parsingContext: ParsingContext = new ParsingContext()): Seq[Message] = {
        val scopeData = new AstNodeResultAware[DocumentNode] with ScopeNavigatorResultAware { val scope = new ScopesNavigator(document) }
        for (provider <- _root_.java.util.ServiceLoader.load(classOf[CodeInspectorProvider]).asScala; inspector <- provider.scopeInspectors;
             node <- scopeData.scope.astNavigator.allNodes) inspector.inspect(node, scopeData, parsingContext)
        parsingContext.messageCollector.warningMessages.map(_._1)
      }
      def main(args: Array[String]): Unit = args.foreach { name =>
        println(s"java!$name()")
        run(DocumentNode(Nil, VariableReferenceNode(NameIdentifier(name, Some("java"))))).foreach(m => println("  warning: " + m.message))
      }
    }
  }
  package model.service {
    trait SecurityManagerService { def supportsJavaClass(className: String): Boolean }
    object NoSecurityManagerService extends SecurityManagerService { def supportsJavaClass(className: String): Boolean = true }
    class SettingsService(enabledClassDefinitionLookup: Boolean) { def java(): JavaSettings = new JavaSettings(enabledClassDefinitionLookup) }
    class JavaSettings(enabled: Boolean) { def enabledClassDefinitionLookup(): Boolean = enabled }
  }
}
