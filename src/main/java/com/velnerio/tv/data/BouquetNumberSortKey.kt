package com.velnerio.tv.data

import com.velnerio.tv.api.Channel

/** Bouquet numéroté croissant ; les chaînes sans numéro (0 ou moins) passent en fin. */
val BouquetNumberSortKey: (Channel) -> Comparable<*> =
    { if (it.number > 0) it.number else Int.MAX_VALUE }
