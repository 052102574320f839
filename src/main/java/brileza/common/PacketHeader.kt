/*
 * Wraps the Thrift struct that heads each packet.
 */
package brileza.common

class PacketHeader<T>(val thrift: T)
