/*
 * Runs one request/response session with a server over a TCP socket on a background thread, then
 * hands a single result string to a delegate on the UI thread. Callers build it with address, port
 * and credentials, set the public request fields and delegate, then execute it. doInBackground
 * reads the server's lines in turn and matches each against FunctionCOM tokens: a greeting gets an
 * identity line, a user prompt gets the credentials, a ready token gets the request chosen by
 * Funcion, and "I%" lines fill the result fields. Closing tokens end the loop, and onPostExecute
 * passes Salida to delegate.processFinish.
 */
package com.belnenix.gestiondeinventarios;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * All generic parameters are Void: inputs arrive through fields set before execute, and results
 * are read back through Salida and the getters rather than an AsyncTask result.
 */
public class Client extends AsyncTask<Void, Void, Void> {

    FunctionCOM SocketFunctionCom;
    /**
     * Set to false when the streams are opened and to true once the greeting line has been
     * answered.
     */
    Boolean YaSeConectó ;
    public String LosPermisos;
    public Integer Código;
    public String LLaveEmpresa;
    public String LLavePCSS;
    public Integer Funcion;
    public Integer Parametro1;
    public Integer Parametro4;
    public Double Parametro2;
    public Double Parametro3;

    //cadenas desde servidor
    Integer RegistrosEncontrados;
    /**
     * These result fields are filled from "I%" lines. The greeting branch first resets them to 0
     * or empty, so a new greeting discards earlier values.
     */
    Integer CamposEncontrados;
    String CadenaEncabezados;
    String CadenaEditables;
    String CadenaTipos;
    String CadenaValor;
    String Dispositivo;
    String CadenaEnvio;

    public boolean IgnorarExistenciaEntradas;
    public boolean IgnorarNoClasificados;
    public boolean IgnorarExistenciaSalidas;
    public boolean SoloAlmacenPrincipal;

    String Usuario;
    String Clave;

    String response = "";
    String TLPE;
    String FA;
    Integer Cuenta;
    /**
     * CadR2 holds the first two characters of the current line. CadR holds the 14-character "I%"
     * prefix and then the trimmed remainder.
     */
    String CadR2 = "_";
    String CadR = "_";
    TextView textResponse;
    String dstAddress;
    int dstPort;
    /**
     * The delegate receives this text unchanged if no greeting is ever handled, for example when
     * the host cannot be resolved.
     */
    String Salida ="No se ha podido concretar la conexión...";
    public AsyncResponse delegate = null;


    /**
     * The device name is fixed to "Smartphone" and sent in the identity line. User and password go
     * into the identity and credentials lines.
     */
    Client(String addr, int port, TextView textResponse, String User, String Psw) {
        dstAddress = addr;
        dstPort = port;
        this.textResponse = textResponse;
        Dispositivo = "Smartphone";
        Usuario = User;
        Clave = Psw;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // FunctionCOM is built here from Funcion, Parametro4, Parametro1, Código and LosPermisos,
        // so these fields must be set before execute.
        SocketFunctionCom = new FunctionCOM(
                dstPort,
                123456,
                Funcion,
                2021,
                Parametro4,
                Parametro1,
                Código,
                LosPermisos);

        Socket socket = null;

        try {

            socket = new Socket(dstAddress, dstPort);

            PrintWriter out = new PrintWriter(
                    socket.getOutputStream(), true);
            // Replies are decoded as ISO-8859-1, so every byte maps to one character. The writer
            // auto-flushes on println, so each request line leaves at once.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));

            String userInput;
            YaSeConectó = false;
            // The loop ends when readLine returns null, when a branch has closed the socket (seen
            // at the next pass), or through a break after a closing token or cancellation.
            while (!socket.isClosed() && (userInput = in.readLine()) != null) {

                response = userInput;

                // Lines shorter than two characters get "00" so the prefix comparisons below
                // always have a value.
                if (userInput.length() >= 2) {
                    CadR2 = userInput.substring(0, 2);

                } else {
                    CadR2 = "00";
                }

                // On the greeting, the result fields are reset and an identity line is sent:
                // device, server address, timestamp, user and FunctionCOM values, each piece
                // followed by getPuy().
                if (userInput.equals(SocketFunctionCom.getBlw())) {

                    RegistrosEncontrados = 0;
                    YaSeConectó = true;
                    // This stays the delegate's result until an "I%" line or a Funcion 0 reply
                    // replaces it.
                    Salida ="Error identificando...";
                    CamposEncontrados = 0;
                    CadenaEncabezados = "";
                    CadenaTipos = "";
                    CadenaEditables = "";
                    CadenaValor = "";

                    Calendar c = Calendar.getInstance();
                    // The pattern prints the hour twice, 24-hour and then 12-hour, so a time of
                    // 14:05:09 ends as "14:05:09 02".
                    SimpleDateFormat df =
                            new SimpleDateFormat("dd/MM/yyyy HH:mm:ss hh");

                    // Stored in the field, not a local. InetAddress.toString writes host/address,
                    // and the host part may be empty.
                    CadenaEnvio =
                            SocketFunctionCom.getLow() +
                                    Dispositivo +
                                    SocketFunctionCom.getPuy() +
                                    socket.getInetAddress() +
                                    SocketFunctionCom.getPuy() +
                                    df.format(c.getTime()) +
                                    SocketFunctionCom.getPuy() +
                                    Usuario +
                                    SocketFunctionCom.getPuy() +
                                    SocketFunctionCom.getLoc() +
                                    SocketFunctionCom.getPuy() +
                                    SocketFunctionCom.getAnd() +
                                    SocketFunctionCom.getPuy();

                    out.println(CadenaEnvio);
                }



                if (userInput.equals(SocketFunctionCom.getUser())) {

                    // This local declaration shadows the CadenaEnvio field, so the credentials
                    // line is not kept in the field.
                    String CadenaEnvio =
                            SocketFunctionCom.getUser() +
                                    Usuario +
                                    SocketFunctionCom.getPuy() +
                                    Clave +
                                    SocketFunctionCom.getPuy() +
                                    LLaveEmpresa +
                                    SocketFunctionCom.getPuy() +
                                    LLavePCSS +
                                    SocketFunctionCom.getPuy() +
                                    SocketFunctionCom.getMod() +
                                    SocketFunctionCom.getPuy()+
                                    SocketFunctionCom.getPermission()+
                                    SocketFunctionCom.getPuy();
                    out.println(CadenaEnvio);
                }

                // The whole received line is stored in FunctionCOM through setCla, then the bare
                // getGlw token is sent back.
                if (CadR2.equals(SocketFunctionCom.getGlw())) {

                    SocketFunctionCom.setCla(response);

                    String CadenaEnvio =
                            SocketFunctionCom.getGlw();
                    out.println(CadenaEnvio);
                }

                if (CadR2.equals(SocketFunctionCom.getHlw())) {

                }

                // The first 14 characters select the target field and the trimmed rest is the
                // value. For example, "I%cantidadReg: 25" gives " 25", trimmed to "25", so
                // RegistrosEncontrados becomes 25. Lines shorter than 14 characters are ignored.
                if (CadR2.equals(SocketFunctionCom.getIlw())) {
                    if (userInput.length() >= 14) {
                        CadR = userInput.substring(0, 14);
                        switch (CadR) {
                            case "I%cantidadReg:":
                                CadR = userInput.substring(14, userInput.length());
                                CadR = CadR.trim();
                                RegistrosEncontrados = Integer.parseInt(CadR);
                                break;
                            case "I%cantidadCam:":
                                CadR = userInput.substring(14, userInput.length());
                                CadR = CadR.trim();
                                CamposEncontrados = Integer.parseInt(CadR);
                                // Count, header, type, editable and value lines also overwrite
                                // Salida, so the delegate gets the last such value unless a later
                                // step replaces it.
                                Salida = CadR;
                                break;
                            case "I%cadenaEncab:":
                                CadR = userInput.substring(14, userInput.length());
                                CadR = CadR.trim();
                                CadenaEncabezados = CadR;
                                Salida = CadR;
                                break;
                            case "I%cadenaTipos:":
                                CadR = userInput.substring(14, userInput.length());
                                CadR = CadR.trim();
                                CadenaTipos = CadR;
                                Salida = CadR;
                                break;
                            case "I%cadenaEdita:":
                                CadR = userInput.substring(14, userInput.length());
                                CadR = CadR.trim();
                                CadenaEditables = CadR;
                                Salida = CadR;
                                break;
                            case "I%cadenaValor:":
                                CadR = userInput.substring(14, userInput.length());
                                CadR = CadR.trim();
                                CadenaValor = CadR;
                                Salida = CadR;
                                break;
                            // Partial value lines append to CadenaValor so a long value can span
                            // several lines. This relies on the greeting having reset CadenaValor
                            // to empty.
                            case "I%cadenaParci:":
                                CadR = userInput.substring(14, userInput.length());
                                CadR = CadR.trim();
                                CadenaValor = CadenaValor + CadR;
                                Salida = CadR;
                                break;
                            // Closing here only leaves the switch: the remaining checks still run
                            // for this line, and the loop stops at the next isClosed test.
                            case "I%mostrarTabl:":

                                CadenaEnvio= SocketFunctionCom.getClose();
                                out.println(CadenaEnvio);
                                socket.close();
                                break;
                            case "I%listoRegist:":
                                // CadR still holds the 14-character prefix at this point, so
                                // Salida becomes "I%listoRegist:" itself.
                                Salida = CadR;

                                CadenaEnvio= SocketFunctionCom.getClose();
                                out.println(CadenaEnvio);
                                socket.close();
                                break;

                            default:
                                break;
                        }
                    }
                }

                // Either final status message closes the session and leaves the loop at once.
                if (userInput.equals(SocketFunctionCom.getMlw() + "Datos solicitados enviados...")) {

                    CadenaEnvio= SocketFunctionCom.getClose();
                    out.println(CadenaEnvio);
                    socket.close();
                    break;
                }

                if (userInput.equals(SocketFunctionCom.getMlw() + "No se encontraron registros en la consulta.")) {

                    CadenaEnvio= SocketFunctionCom.getClose();
                    out.println(CadenaEnvio);
                    socket.close();
                    break;
                }

                if (userInput.equals(SocketFunctionCom.getClose())) {

                    CadenaEnvio= SocketFunctionCom.getClose();
                    out.println(CadenaEnvio);
                    socket.close();
                    break;
                }


                // On the ready token, TLPE and FA are chosen first. By default TLPE is getCon0001
                // and FA wraps Parametro1 between getCon0003 and getCon0004, so Parametro1 must be
                // non-null here. SoloAlmacenPrincipal switches TLPE to getCon0002 and empties FA.
                if (userInput.equals(SocketFunctionCom.getYlw())) {

                    Cuenta = 0;
                    TLPE =SocketFunctionCom.getCon0001();
                    FA = SocketFunctionCom.getCon0003() + Parametro1.toString() + SocketFunctionCom.getCon0004();
                    if(SoloAlmacenPrincipal){
                        TLPE = SocketFunctionCom.getCon0002();
                        FA = "";
                    }
                    // The switch unboxes Funcion, so it must be set. Values outside 0 to 10 send
                    // nothing, and the loop waits for further lines.
                    switch (Funcion) {

                        case 0:
                            // Function 0 sends only the closing token and sets the welcome text as
                            // the result.
                            CadenaEnvio= SocketFunctionCom.getClose();
                            out.println(CadenaEnvio);
                            Salida ="El sistema le da la bienvenida...";
                            break;
                        case 1:
                            CadenaEnvio= SocketFunctionCom.getFunc(Funcion, 0);
                            out.println(CadenaEnvio);
                            break;
                        case 2:
                            // With IgnorarNoClasificados, the fixed piece getFunc(2, 0) is sent.
                            // Otherwise piece 1, TLPE, getDon, FA and piece 2 are joined.
                            if(IgnorarNoClasificados){
                                CadenaEnvio= SocketFunctionCom.getFunc(Funcion, 0);
                            }else {
                                CadenaEnvio =
                                        SocketFunctionCom.getFunc(Funcion, 1) +
                                                TLPE +
                                                SocketFunctionCom.getDon() +
                                                FA +
                                                SocketFunctionCom.getFunc(Funcion, 2);
                            }
                            out.println(CadenaEnvio);
                            break;
                        case 3:
                            // Functions 3 and 4 differ only in the getCon0005 or getCon0006 piece.
                            // Código appears twice, after piece 2 and before piece 1.
                            CadenaEnvio = SocketFunctionCom.getFunc(Funcion, 0)
                                    + Código.toString()
                                    + SocketFunctionCom.getFunc(Funcion, 2)
                                    + TLPE
                                    + SocketFunctionCom.getDon()
                                    + FA
                                    + SocketFunctionCom.getCon0005()
                                    + Código.toString()
                                    + SocketFunctionCom.getFunc(Funcion, 1);

                            out.println(CadenaEnvio);
                            break;
                        case 4:
                            CadenaEnvio= SocketFunctionCom.getFunc(Funcion, 0)
                                    + Código.toString()
                                    + SocketFunctionCom.getFunc(Funcion, 2)
                                    + TLPE
                                    + SocketFunctionCom.getDon()
                                    + FA
                                    + SocketFunctionCom.getCon0006()
                                    + Código.toString()
                                    + SocketFunctionCom.getFunc(Funcion, 1);

                            out.println(CadenaEnvio);
                            break;
                        case 5:
                            // Function 5 includes Código only once, after getCon0007.
                            CadenaEnvio= SocketFunctionCom.getFunc(Funcion, 0)
                                    + TLPE
                                    + SocketFunctionCom.getDon()
                                    + FA
                                    + SocketFunctionCom.getCon0007()
                                    + Código.toString()
                                    + SocketFunctionCom.getFunc(Funcion, 1);

                            out.println(CadenaEnvio);
                            break;
                        case 6:
                            // Parametro1, Código and Parametro2 are separated by getCon0009, then
                            // getCon0008 and the user name follow. Double.toString writes a whole
                            // amount as, for example, 3.0.
                            CadenaEnvio= SocketFunctionCom.getFunc(Funcion, 0)
                                    + Parametro1.toString()
                                    + SocketFunctionCom.getCon0009()
                                    + Código.toString()
                                    + SocketFunctionCom.getCon0009()
                                    + Parametro2.toString()
                                    + SocketFunctionCom.getCon0008()
                                    + Usuario
                                    + SocketFunctionCom.getCon0010();

                            out.println(CadenaEnvio);
                            break;
                        case 7:
                            // Same layout as function 6, but with getCon0011 and a literal ending
                            // instead of getCon0010.
                            CadenaEnvio= SocketFunctionCom.getFunc(Funcion, 0)
                                    + Parametro1.toString()
                                    + SocketFunctionCom.getCon0009()
                                    + Código.toString()
                                    + SocketFunctionCom.getCon0009()
                                    + Parametro2.toString()
                                    + SocketFunctionCom.getCon0011()
                                    + Usuario
                                    + "', 0);";

                            out.println(CadenaEnvio);
                            break;
                        case 8: // según la diferencia entre Parametro2 y Parametro3 usa la función 6 o la 7
                            // Function 8 sends the absolute difference through template 6 or 7.
                            // Parametro2 = 10.0 and Parametro3 = 7.5 gives 2.5 via getFunc(6, 0);
                            // swapped values give 2.5 via getFunc(7, 0). Both branches use
                            // getCon0012.
                            if(Parametro2 > Parametro3){
                                Double DobleResult = Parametro2 - Parametro3;
                                CadenaEnvio= SocketFunctionCom.getFunc(6, 0)
                                        + Parametro1.toString()
                                        + SocketFunctionCom.getCon0009()
                                        + Código.toString()
                                        + SocketFunctionCom.getCon0009()
                                        + DobleResult.toString()
                                        + SocketFunctionCom.getCon0012()
                                        + Usuario
                                        + SocketFunctionCom.getCon0010();
                            }
                            if(Parametro2 < Parametro3){
                                Double DobleResult = Parametro3 - Parametro2;
                                CadenaEnvio= SocketFunctionCom.getFunc(7, 0)
                                        + Parametro1.toString()
                                        + SocketFunctionCom.getCon0009()
                                        + Código.toString()
                                        + SocketFunctionCom.getCon0009()
                                        + DobleResult.toString()
                                        + SocketFunctionCom.getCon0012()
                                        + Usuario
                                        + SocketFunctionCom.getCon0010();
                            }

                            out.println(CadenaEnvio);
                            break;
                        case 9:
                            // Function 9 uses template 7 with getCon0013 and Parametro1.
                            CadenaEnvio= SocketFunctionCom.getFunc(7, 0)
                                    + Parametro1.toString()
                                    + SocketFunctionCom.getCon0009()
                                    + Código.toString()
                                    + SocketFunctionCom.getCon0009()
                                    + Parametro2.toString()
                                    + SocketFunctionCom.getCon0013()
                                    + Usuario
                                    + SocketFunctionCom.getCon0010();

                            out.println(CadenaEnvio);
                            break;
                        case 10:
                            // Function 10 uses template 6 with getCon0013 and takes Parametro4 in
                            // place of Parametro1.
                            CadenaEnvio= SocketFunctionCom.getFunc(6, 0)
                                    + Parametro4.toString()
                                    + SocketFunctionCom.getCon0009()
                                    + Código.toString()
                                    + SocketFunctionCom.getCon0009()
                                    + Parametro2.toString()
                                    + SocketFunctionCom.getCon0013()
                                    + Usuario
                                    + SocketFunctionCom.getCon0010();

                            out.println(CadenaEnvio);
                            break;
                        default:
                            break;
                    }
                }
                // Cancellation is checked only after a line arrives, so a cancel made while
                // readLine is blocked waits for the next server line.
                if (isCancelled()) {
                    String CadenaEnvio= SocketFunctionCom.getClose();
                    out.println(CadenaEnvio);
                    Salida = "Se ha cerrado la conexion...";
                    socket.close();
                    break;
                }
            }

        } catch (UnknownHostException e) {
            // Errors are recorded only in response. Salida keeps its last value, and that is what
            // the delegate receives.
            e.printStackTrace();
            response = "Error desconocido: " + e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            response = "Error de entrada o salida: " + e.toString();
        } finally {
            // This also closes the socket when an exception ends the loop. Closing an already
            // closed socket has no effect.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground, so delegate must be set before execute.
        delegate.processFinish(Salida);

    }

    /**
     * The getters are meaningful only after onPostExecute. Before a greeting is handled, the
     * Integer result fields are still null.
     */
    public String getSalida() {
        return Salida;
    }

    public Integer getFuncion() {
        return Funcion;
    }

    public Integer getRegistrosEncontrados() {
        return RegistrosEncontrados;
    }

    public Integer getCamposEncontrados() {
        return CamposEncontrados;
    }

    public String getCadenaEncabezados() {
        return CadenaEncabezados;
    }

    public String getCadenaTipos() {
        return CadenaTipos;
    }

    public String getCadenaEditables() {
        return CadenaEditables;
    }

    public String getCadenaValor() {
        return CadenaValor;
    }
}
