/*
 * Runs class bean definition lookup only when the Java settings flag allows it, handing the actual
 * search to the subclass's doLookup.
 */
package org.mule.weave.v2.module.pojo

import org.mule.weave.v2.model.service.SettingsService

abstract class CompatibilityFlaggedClassBeanDefinitionLookup extends ClassBeanDefinitionLookup {

  override def lookup(clazz: Class[_], settingsService: SettingsService): Option[Class[_]] = {
    if (settingsService.java().enabledClassDefinitionLookup()) {
      doLookup(clazz)
    } else {
      // With the flag off, the result is None and doLookup is never called.
      None
    }
  }

  def doLookup(clazz: Class[_]): Option[Class[_]]
}
