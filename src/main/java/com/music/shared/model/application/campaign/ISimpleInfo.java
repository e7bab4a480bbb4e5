/*
 * Marker interface with no methods that makes each campaign info class Serializable.
 */
package com.music.shared.model.application.campaign;

import java.io.Serializable;

public interface ISimpleInfo extends Serializable {
}
