package com.velnerio.tv.data

import com.velnerio.tv.api.Channel

/** Bouquet alphabétique (clé String : l'ordre naturel convient). */
val BouquetNameSortKey: (Channel) -> Comparable<*> = { it.name }
