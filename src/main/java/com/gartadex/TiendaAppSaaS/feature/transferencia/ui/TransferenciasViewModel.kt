package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Constante 1 como Decimal. */
private val UNO = Decimal("1")
