package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

// Qué interacción inició el arrastre: ninguna, mover el recorte o tirar de una de sus esquinas.
internal enum class ModoArrastre { NINGUNO, MOVER, ESQUINA_NO, ESQUINA_NE, ESQUINA_SO, ESQUINA_SE }
