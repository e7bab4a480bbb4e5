/*
 * Holds a single private string and has no way to read it.
 */
package com.music.shared.model.service.authentication;

public class ImeiInfo
{
    private String _utype;
}
