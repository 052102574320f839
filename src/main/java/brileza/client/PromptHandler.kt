/*
 * Interface form of the builder's prompt lambda, mapping a Prompt to bytes.
 */
package brileza.client

import brileza.protocol.Prompt

interface PromptHandler {
    fun handle(prompt: Prompt): ByteArray
}
