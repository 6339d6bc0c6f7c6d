package com.gartadex.TiendaAppSaaS.ui.common.components.shimmer

// Qué bloque abre la fila: ninguno, una miniatura cuadrada o un avatar circular.
enum class InicioFilaShimmer { NINGUNO, MINIATURA, AVATAR }
