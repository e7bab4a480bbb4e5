/*
 * Declares a service class with no members, so everything it offers comes from BaseService.
 */
package com.music.shared.services;

public class SmartfrenService extends BaseService {

}
