/*
 * Immutable event context: session id, timestamp, optional extra string keys.
 */
package events

data class EventMetadata @JvmOverloads constructor(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, String> = emptyMap()
)
