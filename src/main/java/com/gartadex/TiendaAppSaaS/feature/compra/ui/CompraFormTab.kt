package com.gartadex.TiendaAppSaaS.feature.compra.ui

// ---------------------------------------------------------------------------
// Dos vistas exclusivas del formulario (wizard).
// ---------------------------------------------------------------------------

enum class CompraFormTab { ENCABEZADO, ITEMS }
