package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem

/** Primero las valuaciones lejanas. */
private fun FilasCostoDudosoComparator() =
    compareByDescending<CostoReferenciaSospechosoItem> { it.esValuacionLejana }
