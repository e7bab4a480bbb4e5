/*
 * Extends BaseService without adding any fields or methods of its own.
 */
package com.music.shared.services;

public class MalaysiaSonyService extends BaseService {
}
