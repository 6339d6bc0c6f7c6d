package com.gartadex.TiendaAppSaaS.feature.ventas.ui
// TEMPORARY (helper-N2 build check only) — delete before reporting
fun formatFechaLarga(iso: String?): String = iso.orEmpty()
