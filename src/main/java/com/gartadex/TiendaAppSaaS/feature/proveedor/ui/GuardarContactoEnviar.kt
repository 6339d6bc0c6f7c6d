/*
 * Sends the contact form to the view model's repository, creating a new contact when no contact id
 * is being edited and updating that contact otherwise.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.ActualizarContactoProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearContactoProveedorRequest

/**
 *  Crea o actualiza el contacto del proveedor con los datos del formulario.
 */
internal class GuardarContactoEnviar(
    private val editandoId: Long?,
    private val viewModel: ProveedorViewModel,
    private val key: String?,
    private val proveedorId: Long,
    private val form: ContactoFormState,
) {

    suspend operator fun invoke() {
        val repo = viewModel.repository
        // Only the name is trimmed; a phone typed as " 555 " is sent with its spaces.
        val nombre    = form.nombreCompleto.trim()
        // A blank or all-space optional field is sent as null rather than as text.
        val telefono  = form.telefono.ifBlank { null }
        val telefono2 = form.telefonoSecundario.ifBlank { null }
        val cargo     = form.cargo.ifBlank { null }
        val correo    = form.correo.ifBlank { null }
        val nota      = form.nota.ifBlank { null }
        // Creating requires a non-null key, since key!! throws on null; updating never reads it.
        if (editandoId == null) {
            repo.crearContacto(key!!, proveedorId, CrearContactoProveedorRequest(
                nombreCompleto = nombre, telefono = telefono, telefonoSecundario = telefono2,
                cargo = cargo, correo = correo, nota = nota
            ))
        } else {
            // The update is addressed by both provider id and contact id, with no key.
            repo.actualizarContacto(proveedorId, editandoId, ActualizarContactoProveedorRequest(
                nombreCompleto = nombre, telefono = telefono, telefonoSecundario = telefono2,
                cargo = cargo, correo = correo, nota = nota
            ))
        }
    }
}
