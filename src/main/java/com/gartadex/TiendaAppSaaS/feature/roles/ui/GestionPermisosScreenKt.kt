package com.gartadex.TiendaAppSaaS.feature.roles.ui

// Metadata that describes each permission module for the roles screen.
private val MODULO_META: Map<String, ModuloMeta> = mapOf(
    "navegacion" to ModuloMeta(
        "Navegación y acceso a pantallas",
        "Controla qué pantallas y módulos ve el usuario en el menú. No son acciones, solo visibilidad.",
        0,
        true
    )
)
