package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain

import com.gartadex.TiendaAppSaaS.core.session.AlmacenSesiones
import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.remote.response.MiEmpresaResponse

/** Arma la lista del selector a partir del fresh remoto + la sesión activa + bóvedas (pura, testeable). */
object ListaEmpresasCambio {

    /**
     * Construye la lista fusionando el fresh remoto ([remotas], `null` si la llamada falló) con la
     * sesión activa y las bóvedas.
     */
    fun armar(
        remotas: List<MiEmpresaResponse>?,
        almacen: AlmacenSesiones?,
        sesionVigente: (SesionGuardada) -> Boolean
    ): List<EmpresaCambio> {
        val activa = almacen?.activa
        // If two saved sessions share an empresaId, the later one in iteration order wins.
        val porEmpresa = almacen?.sesiones?.values?.associateBy { it.empresaId } ?: emptyMap()

        // Only null triggers the fallback; an empty remote list yields an empty selector.
        if (remotas == null) {
            // Fallo total: fallback a las sesiones guardadas.
            return (almacen?.sesiones?.values?.toList().orEmpty())
                .sortedByDescending { activa != null && it.usuarioEmpresaId == activa.usuarioEmpresaId }
                .map { s ->
                    val estado = when {
                        // The active session is matched by usuarioEmpresaId here but by empresaId
                        // in the remote branch; sorting puts it first and keeps the rest in stored
                        // order.
                        activa != null && s.usuarioEmpresaId == activa.usuarioEmpresaId -> EstadoEmpresaCambio.ACTUAL
                        sesionVigente(s) -> EstadoEmpresaCambio.LISTA
                        else -> EstadoEmpresaCambio.PIDE_CONTRASENA
                    }
                    EmpresaCambio(
                        empresaId = s.empresaId,
                        nombre = s.nombreEmpresa ?: s.codigoEmpresa ?: "Empresa ${s.empresaId}",
                        codigoUnico = s.codigoEmpresa,
                        roles = s.roles,
                        colorSeed = s.colorSeed,
                        urlLogo = null,
                        estado = estado,
                        usuarioEmpresaId = s.usuarioEmpresaId
                    )
                }
        }

        return remotas.map { r ->
            val sesion = porEmpresa[r.id]
            val motivo = motivoSinAcceso(r)
            // Checked before the access reason, so the current company is never marked SIN_ACCESO.
            val esActual = r.actual || (activa != null && activa.empresaId == r.id)
            val estado = when {
                esActual -> EstadoEmpresaCambio.ACTUAL
                motivo != null -> EstadoEmpresaCambio.SIN_ACCESO
                // sesionVigente is called only for companies that have a saved session.
                sesion != null && sesionVigente(sesion) -> EstadoEmpresaCambio.LISTA
                else -> EstadoEmpresaCambio.PIDE_CONTRASENA
            }
            EmpresaCambio(
                empresaId = r.id,
                nombre = r.nombreComercial ?: r.codigoUnico ?: "Empresa ${r.id}",
                codigoUnico = r.codigoUnico,
                roles = r.roles.orEmpty(),
                colorSeed = r.colorSeed,
                urlLogo = r.urlLogo,
                estado = estado,
                motivoSinAcceso = motivo,
                usuarioEmpresaId = sesion?.usuarioEmpresaId
            )
        }
    }

    /**
     * Mezcla [previa] con [nueva]: conserva el orden de [previa] con los datos de [nueva], descarta las
     * empresas que ya no están en [nueva] y agrega al final las que no estaban en [previa].
     */
    fun fusionar(previa: List<EmpresaCambio>, nueva: List<EmpresaCambio>): List<EmpresaCambio> {
        val nuevaPorId = nueva.associateBy { it.empresaId }
        // Duplicate ids in nueva resolve to its last entry.
        val conservadas = previa.mapNotNull { p -> nuevaPorId[p.empresaId] }
        // Empresas nuevas del fresh que aún no estaban en la lista previa.
        val idsPrevios = previa.map { it.empresaId }.toSet()
        // Example: previa [A, B, C] and nueva [C, D, A] give [A, C, D].
        return conservadas + nueva.filter { it.empresaId !in idsPrevios }
    }

    /**
     * Bóvedas de empresas de las que el usuario ya **no** tiene acceso (no aparecen en el fresh).
     */
    fun sesionesHuerfanas(remotas: List<MiEmpresaResponse>, almacen: AlmacenSesiones?): List<SesionGuardada> {
        val vigentes = remotas.map { it.id }.toSet()
        // Only alternate sessions are checked, so the active one is never returned.
        return almacen?.alternativas.orEmpty().filter { it.empresaId !in vigentes }
    }

    /**
     * Order matters: known codes first, then any other code, then inactive access, then a
     * non-"activa" company state capitalized, e.g. "pausada" becomes "Pausada".
     */
    private fun motivoSinAcceso(r: MiEmpresaResponse): String? {
        if (r.motivoSinAcceso == "EMPRESA_SUSPENDIDA") return "Empresa suspendida"
        if (r.motivoSinAcceso == "SUSPENDIDO") return "Acceso suspendido"
        if (r.motivoSinAcceso != null) return "Sin acceso"
        if (!r.accesoActivo) return "Sin acceso"
        if (r.estadoEmpresa != null && r.estadoEmpresa != "activa") return r.estadoEmpresa.replaceFirstChar { it.uppercase() }
        return null
    }
}
