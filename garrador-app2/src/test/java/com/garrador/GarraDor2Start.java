package com.garrador;

/**
 * App 2's start: GarraDorStart's host and device, with this module's GarraDorActivity, which
 * stands first on the class path. Not a test: the normal test run leaves it out.
 */
public class GarraDor2Start extends GarraDorStart {
}
