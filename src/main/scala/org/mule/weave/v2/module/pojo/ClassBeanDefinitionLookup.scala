/*
 * Contract for finding an optional related class from a given class and the current settings.
 */
package org.mule.weave.v2.module.pojo

import org.mule.weave.v2.model.service.SettingsService

trait ClassBeanDefinitionLookup {
  def lookup(clazz: Class[_], settingsService: SettingsService): Option[Class[_]]
}
