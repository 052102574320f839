/*
 * Interface form of the builder's config lambda; edits settings in place.
 */
package brileza.client

interface IPCClientConfigurator {
    fun configure(config: IPCClientConfig)
}
