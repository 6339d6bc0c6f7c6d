package com.gartadex.TiendaAppSaaS.feature.combo.ui

/** Panel lateral único. */
enum class ComboPanelMode { NONE, DETALLE, HISTORIAL, EDITOR }
