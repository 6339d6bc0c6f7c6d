// Stand-in for the backend's company profile API (empresa/perfil): the signed-in company's trade and fiscal
// data, brand colour and service hours (which also set the hours horario-servicio/estado checks), and its logo
// and cover images, stored per company in memory.
package com.gartadex.TiendaAppSaaS.stubs.backend.empresa

import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.request.ActualizarEmpresaRequest
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.recibirMultipart
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import java.time.LocalTime
import java.time.ZoneId

private const val PERFIL = "empresa-perfil"
private val REGIMENES = setOf("GENERAL", "PEQUEÑO_CONTRIBUYENTE")

/** El perfil guardado, o el sembrado de la empresa del token. */
internal fun DatosEmpresa.perfil(b: Backend): EmpresaPerfilResponse = documento(PERFIL)?.como() ?: b.empresaSembrada(empresaId).let {
    EmpresaPerfilResponse(id = it.id, nombreComercial = it.nombreComercial, codigoUnico = it.codigoUnico, zonaHoraria = it.zonaHoraria,
        idioma = "es", usaFEL = it.usaFel, horarioRestringido = false, horarioDias = (1..7).toList(), horarioToleranciaMin = 0,
        horarioGraciaCajaMin = 0)
}

private fun hora(campo: String, valor: String?): String? = valor?.also {
    runCatching { LocalTime.parse(it) }.getOrElse { fallar(HttpStatusCode.BadRequest, "Hora inválida", errores = mapOf(campo to "Formato HH:mm")) }
}

/** Aplica los cambios: un nulo conserva el valor; los `limpiar*` lo borran. */
private fun EmpresaPerfilResponse.con(r: ActualizarEmpresaRequest): EmpresaPerfilResponse {
    fun <T> v(limpiar: Boolean, nuevo: T?, actual: T?): T? = if (limpiar) null else nuevo ?: actual
    if (r.nombreComercial != null && r.nombreComercial.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre comercial es obligatorio")
    r.regimenFiscal?.let { if (it !in REGIMENES) fallar(HttpStatusCode.BadRequest, "Régimen fiscal inválido", errores = mapOf("regimenFiscal" to "Inválido")) }
    r.zonaHoraria?.let { runCatching { ZoneId.of(it) }.getOrElse { fallar(HttpStatusCode.BadRequest, "Zona horaria inválida", errores = mapOf("zonaHoraria" to "Inválida")) } }
    r.colorSeed?.let { if (!Regex("#?([0-9A-F]{6}|[0-9A-F]{8})").matches(it)) fallar(HttpStatusCode.BadRequest, "Color inválido", errores = mapOf("colorSeed" to "Hex #RRGGBB")) }
    r.horarioDias?.let { d -> if (d.any { it !in 1..7 }) fallar(HttpStatusCode.BadRequest, "Días inválidos", errores = mapOf("horarioDias" to "1 a 7")) }
    val restringido = r.horarioRestringido ?: horarioRestringido
    val inicio1 = hora("horarioInicio1", r.horarioInicio1) ?: horarioInicio1
    val fin1 = hora("horarioFin1", r.horarioFin1) ?: horarioFin1
    if (restringido == true && (inicio1 == null || fin1 == null)) {
        fallar(HttpStatusCode.BadRequest, "Indica el horario de atención", errores = mapOf("horarioInicio1" to "Obligatorio"))
    }
    return copy(
        nombreComercial = r.nombreComercial?.trim() ?: nombreComercial,
        nit = v(r.limpiarNit, r.nit, nit), nombreFiscal = v(r.limpiarNombreFiscal, r.nombreFiscal, nombreFiscal),
        direccionFiscal = v(r.limpiarDireccionFiscal, r.direccionFiscal, direccionFiscal),
        telefonoContacto = v(r.limpiarTelefono, r.telefonoContacto, telefonoContacto),
        correoContacto = v(r.limpiarCorreo, r.correoContacto, correoContacto),
        regimenFiscal = v(r.limpiarRegimen, r.regimenFiscal, regimenFiscal), idioma = r.idioma ?: idioma,
        zonaHoraria = r.zonaHoraria ?: zonaHoraria, colorSeed = v(r.limpiarColor, r.colorSeed, colorSeed),
        horarioRestringido = restringido, horarioInicio1 = inicio1, horarioFin1 = fin1,
        horarioInicio2 = v(r.limpiarFranja2, hora("horarioInicio2", r.horarioInicio2), horarioInicio2),
        horarioFin2 = v(r.limpiarFranja2, hora("horarioFin2", r.horarioFin2), horarioFin2),
        horarioDias = r.horarioDias ?: horarioDias, horarioToleranciaMin = r.horarioToleranciaMin ?: horarioToleranciaMin,
        horarioGraciaCajaMin = r.horarioGraciaCajaMin ?: horarioGraciaCajaMin,
    )
}

private fun DatosEmpresa.guardarPerfil(p: EmpresaPerfilResponse) {
    guardarDocumento(PERFIL, aJson(p))
    // El horario de atención es el que consulta horario-servicio/estado.
    guardarDocumento("horario-servicio", (documento("horario-servicio") ?: kotlinx.serialization.json.JsonObject(emptyMap())).con(
        "restringido" to (p.horarioRestringido == true), "horarioInicio1" to p.horarioInicio1, "horarioFin1" to p.horarioFin1,
        "horarioInicio2" to p.horarioInicio2, "horarioFin2" to p.horarioFin2, "horarioDias" to p.horarioDias,
        "toleranciaMin" to p.horarioToleranciaMin, "graciaCajaMin" to p.horarioGraciaCajaMin,
    ))
}

fun Route.rutasEmpresa(b: Backend) {
    get("empresa/perfil") {
        val e = call.empresa(b)
        // El estado operativo es el de la empresa, no algo que el perfil guarde.
        call.responder(e.perfil(b).copy(estado = b.empresaSembrada(e.empresaId).estado == "activa"))
    }

    put("empresa/perfil") {
        val e = call.empresa(b)
        val p = e.perfil(b).con(call.recibir<ActualizarEmpresaRequest>())
        e.guardarPerfil(p)
        // El nombre comercial y la zona horaria también son los que lleva el token de la empresa.
        synchronized(b.empresas) {
            val i = b.empresas.indexOfFirst { it.id == e.empresaId }
            if (i >= 0) b.empresas[i] = b.empresas[i].copy(nombreComercial = p.nombreComercial ?: b.empresas[i].nombreComercial,
                zonaHoraria = p.zonaHoraria ?: b.empresas[i].zonaHoraria)
        }
        call.responderVacio()
    }

    for ((ruta, campo) in listOf("empresa/logo" to "logo", "empresa/imagen" to "imagen")) {
        put(ruta) {
            val e = call.empresa(b)
            val archivo = call.recibirMultipart(b).archivos.values.firstOrNull()
                ?: fallar(HttpStatusCode.BadRequest, "Falta la imagen", errores = mapOf(campo to "Obligatoria"))
            val actual = e.perfil(b)
            e.guardarDocumento(PERFIL, aJson(if (campo == "logo") actual.copy(urlLogo = archivo.url) else actual.copy(urlImagenEmpresa = archivo.url)))
            call.responderVacio()
        }
    }
}
