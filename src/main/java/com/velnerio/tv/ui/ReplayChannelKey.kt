/*
 * Keys a replay channel by its id, so the key follows the channel rather than its position.
 */
package com.velnerio.tv.ui

import com.velnerio.tv.api.ReplayChannel

private object ReplayChannelKey {
    operator fun invoke(channel: ReplayChannel): Any = channel.id
}
