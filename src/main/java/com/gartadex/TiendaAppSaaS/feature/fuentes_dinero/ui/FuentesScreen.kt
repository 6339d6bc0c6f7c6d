package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

// Preview permissions value for the money sources screen.
val permisosPreview = PermisosFuentes(
    verPagina      = true,
    vistaGlobal = FuenteFilaPermisos(true, true, true),
)
