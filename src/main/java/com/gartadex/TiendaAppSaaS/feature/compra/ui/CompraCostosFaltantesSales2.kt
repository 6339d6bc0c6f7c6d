package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre as aproxEntreDe
import com.gartadex.TiendaAppSaaS.core.util.aproxPor as aproxPorDe

// Forma de función de las operaciones decimales de core.util que CompraCostos.kt llama así.
internal fun aproxEntre(a: Decimal, b: Decimal, decimales: Int): Decimal? = a.aproxEntreDe(b, decimales)

internal fun aproxPor(a: Decimal, b: Decimal, decimales: Int): Decimal? = a.aproxPorDe(b, decimales)

