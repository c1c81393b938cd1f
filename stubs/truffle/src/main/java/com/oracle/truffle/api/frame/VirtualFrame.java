// Stand-in for the framework API: the frame of a running guest function, implemented by the host.
package com.oracle.truffle.api.frame;

/**
 * Empty, unlike Truffle's VirtualFrame, which gives the arguments.
 */
public interface VirtualFrame {
}
