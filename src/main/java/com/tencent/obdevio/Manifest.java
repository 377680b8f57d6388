/*
 * Declares an empty final class in this package, with no members.
 */
package com.tencent.obdevio;

public final class Manifest {
    
}
