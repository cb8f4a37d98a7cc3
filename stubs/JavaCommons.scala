// Stand-in for the shared Java support library: the class loader service and the helpers this module calls.
package org.mule.weave.v2.module.commons.java {
  import _root_.java.util.regex.Pattern
  import org.mule.weave.v2.parser.ast.AstNode
  case class ClassLoaderService(classLoader: ClassLoader)
  object JavaTypesHelper { val reg: Pattern = Pattern.compile("\\s+") }
  object JpmsValidationHelper {
    private val primitives = Set("boolean", "byte", "char", "short", "int", "long", "float", "double", "void")
    def isPrimitiveOrArray(name: String): Boolean = primitives(name) || name.endsWith("[]")
    def isAccessibleInJpms(clazz: Class[_]): Boolean = clazz.getModule.isExported(clazz.getPackageName)
  }
  package writer {
    case class ClassSchemaNode(allClassNames: Seq[String])
    object ClassSchemaNode {
      // A class and its type arguments at any depth: java.util.Map<K,java.util.List<V>> names three classes.
      def buildTree(className: String, node: AstNode): ClassSchemaNode = ClassSchemaNode(className.split("[<>,]").filter(_.nonEmpty))
    }
  }
}
