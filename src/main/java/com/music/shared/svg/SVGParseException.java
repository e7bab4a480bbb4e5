package com.music.shared.svg;

/**
 * Thrown when a problem occurs parsing the SVG document.
 */
public class SVGParseException extends RuntimeException
{

}
