/*
 * Carries the reason a server's connection handler gave for refusing a client.
 */
package brileza.common

class ConnectionRejectException(message: String) : Exception(message)
