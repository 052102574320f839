/*
 * Lets an implementation add or remove handlers on the given chain.
 */
package brileza.server

interface ChainConnectionHandlerConfigurator {
    fun configure(handler: ChainConnectionHandler)
}
