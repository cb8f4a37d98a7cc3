/*
 * Warning messages naming a Java class: one for a class that cannot be found, one for a class
 * whose module does not export its package.
 */
package org.mule.weave.v2.module.java

import org.mule.weave.v2.parser.Message

case class ClassNotFoundMessage(className: String) extends Message {
  override def message: String = s"Class `$className` can not be found."
}

case class JpmsInaccessibleClassMessage(className: String) extends Message {
  override def message: String = s"Class `$className` is not accessible: its module does not export its package."
}
