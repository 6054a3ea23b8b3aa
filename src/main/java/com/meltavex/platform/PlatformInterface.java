/*
 * Inherits all its behavior from A_PlatformInterface and adds no members.
 */
package com.meltavex.platform;

import com.meltavex.base.A_PlatformInterface;

public class PlatformInterface extends A_PlatformInterface {
}
