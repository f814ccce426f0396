package com.velnerio.tv.ui

import com.velnerio.tv.api.Channel

/** Keying on the channel id keeps each tile's state attached to the right channel. */
internal val channelIdKey: (Channel) -> Any = { it.id }
