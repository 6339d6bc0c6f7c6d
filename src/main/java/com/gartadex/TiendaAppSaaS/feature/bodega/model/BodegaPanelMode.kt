package com.gartadex.TiendaAppSaaS.feature.bodega.model

/** Qué muestra el panel derecho de la pantalla de bodegas. */
enum class BodegaPanelMode { NONE, DETALLE, CREAR, EDITAR }
