/*
 * Loads a Java class by name from the service's class loader, but only after the security manager
 * approves the name. A refused name throws SecurityException citing the node's location, before
 * any loading starts.
 */
package org.mule.weave.v2.module.java

import org.mule.weave.v2.model.service.SecurityManagerService
import org.mule.weave.v2.module.commons.java.ClassLoaderService
import org.mule.weave.v2.parser.ast.AstNode

object ReflectionJavaClassLoaderHelper {

  def loadClass(className: String, classLoaderService: ClassLoaderService, securityManager: SecurityManagerService, node: AstNode, initialize: Boolean): Class[_] = {
    if (!securityManager.supportsJavaClass(className)) {
      throw new SecurityException(s"Class `$className` is not allowed at ${node.location()}")
    }
    // Static initializers run only when initialize is true. An approved name that no class matches
    // makes Class.forName throw ClassNotFoundException.
    Class.forName(className, initialize, classLoaderService.classLoader)
  }
}
