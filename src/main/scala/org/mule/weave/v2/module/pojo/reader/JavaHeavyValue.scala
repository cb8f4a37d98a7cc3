/*
 * Declares a trait with no members, so mixing it in adds only a type tag.
 */
package org.mule.weave.v2.module.pojo.reader

trait JavaHeavyValue {

}
