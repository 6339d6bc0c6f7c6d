package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.ScrollState

// Animación para llevar un ScrollState al inicio.
suspend fun scrollToStart(scroll: ScrollState) = scroll.animateScrollTo(0)
