/*
 * Holds one public text field naming an object's type, with no behavior.
 */
package com.music.shared.model.service.common;

public class MobileMusicObject {

    public String ObjectType;

}
