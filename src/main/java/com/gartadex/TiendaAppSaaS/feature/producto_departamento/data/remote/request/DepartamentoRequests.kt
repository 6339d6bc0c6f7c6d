package com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request

/** Límite de caracteres para el campo nombre en Departamento. */
const val MAX_NOMBRE_DEPARTAMENTO  = 100

/** Límite de caracteres para el campo descripción en Departamento. */
const val MAX_DESCRIPCION_DEPARTAMENTO = 500
