package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain

/** Datos de la tarjeta con los nombres que usa la pantalla de usuarios. */
fun CredencialDatosBase(
    username: String,
    nombreCompleto: String,
    cargo: String = "",
    departamento: String = "",
    empresaNombre: String = "",
    qrContenido: String,
    urlFotoPerfil: String? = null,
    rolesTexto: List<String> = emptyList(),
): CredencialDatosBase = CredencialDatosBase(
    identificador = username,
    nombre = nombreCompleto,
    cargo = cargo,
    departamento = departamento,
    empresaNombre = empresaNombre,
    qrContent = qrContenido,
    fotoUrl = urlFotoPerfil,
    roles = rolesTexto,
)
