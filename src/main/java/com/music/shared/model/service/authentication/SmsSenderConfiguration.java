package com.music.shared.model.service.authentication;

/**
 * Has no accessors, so Sender is reachable only through reflection.
 */
public class SmsSenderConfiguration
{
    private String Sender;
}
