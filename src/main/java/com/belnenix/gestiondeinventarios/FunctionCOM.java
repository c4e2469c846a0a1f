/*
 * Builds strings at run time from a character table. setCla drops the first two characters of the
 * string it receives and keeps the rest as FuncEsp. Most getters then pick fixed positions from
 * that table and join them with String.copyValueOf. The getCon methods join those fragments in
 * fixed orders, MEXE and MPAR wrap a code passed in by the caller, and getFunc picks one of those
 * codes by case and variant. setCla must run before any getter that reads the table, because
 * FuncEsp starts out null.
 */
package com.belnenix.gestiondeinventarios;

public class FunctionCOM {
    /**
     * Character table filled by setCla. The getters read positions up to 46, so a table shorter
     * than 47 characters makes MEXE throw ArrayIndexOutOfBoundsException, while getters that read
     * lower positions still work.
     */
    public char[] FuncEsp;
    /**
     * Numeric settings stored by the constructor. Retr is the only one the class itself rewrites,
     * in PrivateReturn.
     */
    public Integer Port,Pass,Send,Retr,User,Absf,Cas0;
    /**
     * Permisos is returned unchanged by getPermission. ClaveEspecial holds the key after its first
     * two characters are removed.
     */
    String Permisos, ClaveEspecial;

    /**
     * Stores each argument without checks, so null values are accepted here and only throw later,
     * where getFunc unboxes the value for the case in use.
     */
    public FunctionCOM(Integer RPort, Integer RPass,Integer RSend,Integer RRetr,Integer RUser,Integer RAbsf,Integer RCas0,String Perm){
        Port= RPort;
        Pass=RPass;
        Send=RSend;
        Retr=RRetr;
        User=RUser;
        Absf=RAbsf;
        Cas0=RCas0;
        Permisos=Perm;
    }
    public String getLoc(){
        char[] Retorno={'L','o','c','a','l'};

        return String.copyValueOf(Retorno);
    }
    public Integer getPass(){
        return Pass;
    }
    public Integer getPort() {
        return Port;
    }
    public Integer getRetr(){
        return Retr;
    }
    public String getUser(){
        char[] Retorno={'U','%'};
        return  String.copyValueOf(Retorno);
    }
    public Integer getAbsf(){
        return Absf;
    }
    public Integer getCas0(){
        return  Cas0;
    }
    /**
     * Returns a code string chosen by Caso and Var and also overwrites Retr with a base number
     * times Var. Cases 1 and 2 take that base from Pass and Retr, the default case takes it from
     * Port, and cases 3 to 7 leave it at 0. For example, Caso 2 with Retr 4 and Var 2 returns
     * MEXE("53552") and sets Retr to 8, while Caso 5 sets Retr to 0 for any Var.
     */
    public String getFunc(Integer Caso,Integer Var){
        String RetornO="";
        Integer Retorn0=0;
        switch (Caso) {
            case 1:
                Retorn0=getPass();
                RetornO=MEXE("53450");
                break;
            case 2:
                Retorn0=getRetr();
                if(Var==0){
                    RetornO=MEXE("53551");
                }
                if(Var==1){
                    RetornO=MEXE("53550");
                }
                if(Var==2){
                    RetornO=MEXE("53552");
                }
                break;
            case 3:
                // Cases 3 to 7 start from getUser's fixed marker, so a Var with no matching branch
                // returns that marker. In case 2 the same situation returns an empty string.
                RetornO=getUser();
                if(Var==0){
                    RetornO=MEXE("53650");
                }
                if(Var==1){
                    RetornO=MEXE("53651");
                }
                if(Var==2){
                    // Variant 2 of cases 3 and 4 is built with MPAR's wrapped form rather than
                    // MEXE.
                    RetornO=MPAR("53652");
                }
                break;
            case 4:
                RetornO=getUser();
                if(Var==0){
                    RetornO=MEXE("53750");
                }
                if(Var==1){
                    RetornO=MEXE("53751");
                }
                if(Var==2){
                    RetornO=MPAR("53752");
                }
                break;
            case 5:
                RetornO=getUser();
                if(Var==0){
                    RetornO=MEXE("53850");
                }
                if(Var==1){
                    RetornO=MEXE("53851");
                }
                break;
            case 6:
                RetornO=getUser();
                if(Var==0){
                    RetornO=MEXE("63850");
                }
                break;
            case 7:
                RetornO=getUser();
                if(Var==0){
                    RetornO=MEXE("63950");
                }
                break;
            // An unknown Caso returns an empty string but still stores Port times Var in Retr.
            default:
                Retorn0=getPort();
                RetornO="";
                break;
        }
        // Both values are unboxed here, so a null Var, or a null Pass, Retr or Port in the case
        // that reads it, throws NullPointerException.
        Retorn0=Retorn0*Var;
        PrivateReturn(Retorn0);
        return RetornO;
    }
    /**
     * Its only lasting effect is storing the given value in Retr; the two getter calls before that
     * change no state.
     */
    void PrivateReturn(Integer Retorn0){
        getCas0();
        getAbsf();
        Retr=Retorn0;
    }
    /**
     * Every getCon method except getCon0010 starts and ends with getSpc. getCon0010 has no leading
     * getSpc and ends with getPuy's semicolon.
     */
    public String getCon0001(){
        return getSpc()+getCo1()+getCon()+getSpc()+getPro()+getSpc()+getExi()+getSpc()+getAlm()+getCo2()+getSpc();
    }
    /**
     * Same as getCon0001 without the getSpc and getAlm pieces that come before getCo2.
     */
    public String getCon0002(){
        return getSpc()+getCo1()+getCon()+getSpc()+getPro()+getSpc()+getExi()+getCo2()+getSpc();
    }
    public String getCon0003(){
        return getSpc()+getAlm()+getIgu()+getSpc();
    }
    public String getCon0004(){
        return getSpc()+getYyY()+getSpc();
    }
    public String getCon0005(){
        return getSpc()+getCat()+getIgu()+getSpc();
    }
    public String getCon0006(){
        return getSpc()+getSub()+getCat()+getIgu()+getSpc();
    }
    /**
     * getSub appears twice here, so its three characters are repeated before getCat.
     */
    public String getCon0007(){
        return getSpc()+getSub()+getSub()+getCat()+getIgu()+getSpc();
    }
    /**
     * getCon0008, getCon0011, getCon0012 and getCon0013 share the same prefix and differ only in
     * the fragment placed before the final getSpc.
     */
    public String getCon0008(){
        return getSpc()+getCom()+getSpc()+getApo()+getAnd()+getDos()+getSpc()+getEnt()+getSpc();
    }
    public String getCon0009(){
        return getSpc()+getCom()+getSpc();
    }
    public String getCon0010(){
        return getApo()+getCom()+getSpc()+getCer()+getPar()+getPuy();
    }
    public String getCon0011(){
        return getSpc()+getCom()+getSpc()+getApo()+getAnd()+getDos()+getSpc()+getSal()+getSpc();
    }
    public String getCon0012(){
        return getSpc()+getCom()+getSpc()+getApo()+getAnd()+getDos()+getSpc()+getNiv()+getSpc();
    }
    public String getCon0013(){
        return getSpc()+getCom()+getSpc()+getApo()+getAnd()+getDos()+getSpc()+getTra()+getSpc();
    }
    /**
     * Each of these getters turns a fixed list of table positions into characters, so its output
     * depends entirely on the key given to setCla. Changing one index changes every getCon string
     * that uses that fragment.
     */
    public String getCat() {
        char[] Return0 = {FuncEsp[22], FuncEsp[13], FuncEsp[23], FuncEsp[14], FuncEsp[24], FuncEsp[27], FuncEsp[19], FuncEsp[26], FuncEsp[13]};
        return String.copyValueOf(Return0);
    }

    public String getPro() {
        char[] Return0 = {FuncEsp[25], FuncEsp[19], FuncEsp[27], FuncEsp[11], FuncEsp[7], FuncEsp[22], FuncEsp[23], FuncEsp[27], FuncEsp[3]};
        return String.copyValueOf(Return0);
    }

    public String getAlm() {
        char[] Return0 = {FuncEsp[13], FuncEsp[28], FuncEsp[29], FuncEsp[13], FuncEsp[22], FuncEsp[30], FuncEsp[10]};
        return String.copyValueOf(Return0);
    }

    public String getCon() {
        char[] Return0 = {FuncEsp[22], FuncEsp[27], FuncEsp[10], FuncEsp[3], FuncEsp[7], FuncEsp[28], FuncEsp[23], FuncEsp[13]};
        return String.copyValueOf(Return0);
    }

    public String getExi() {
        char[] Return0 = {FuncEsp[14], FuncEsp[31], FuncEsp[16], FuncEsp[3], FuncEsp[23], FuncEsp[14], FuncEsp[10], FuncEsp[22], FuncEsp[16], FuncEsp[13]};
        return String.copyValueOf(Return0);
    }

    /**
     * getAnd and the marker getters further down use literal characters, so they work even before
     * setCla has run.
     */
    public String getAnd() {
        char[] Return0 = {'A', 'n', 'd', 'r', 'o', 'i', 'd'};
        return String.copyValueOf(Return0);
    }

    public String getSal() {
        char[] Return0 = {FuncEsp[3], FuncEsp[13], FuncEsp[33], FuncEsp[16], FuncEsp[11], FuncEsp[13]};
        return String.copyValueOf(Return0);
    }

    public String getEnt() {
        char[] Return0 = {FuncEsp[34], FuncEsp[10], FuncEsp[23], FuncEsp[19], FuncEsp[13], FuncEsp[11], FuncEsp[13]};
        return String.copyValueOf(Return0);
    }

    public String getNiv() {
        char[] Return0 = {FuncEsp[41], FuncEsp[16], FuncEsp[40], FuncEsp[14], FuncEsp[33], FuncEsp[13], FuncEsp[42], FuncEsp[16], FuncEsp[39], FuncEsp[10]};
        return String.copyValueOf(Return0);
    }

    public String getTra() {
        char[] Return0 = {FuncEsp[43], FuncEsp[19], FuncEsp[13], FuncEsp[10], FuncEsp[44], FuncEsp[45], FuncEsp[14], FuncEsp[19], FuncEsp[14], FuncEsp[10], FuncEsp[42], FuncEsp[16], FuncEsp[13]};
        return String.copyValueOf(Return0);
    }

    /**
     * Returns getSla, then a six-character prefix from the table, then Clave, then getSla again.
     * Clave is appended as given, so a null Clave becomes the text null.
     */
    public String MPAR(String Clave) {
        char[] Return0 = {FuncEsp[36], FuncEsp[14], FuncEsp[19], FuncEsp[15], FuncEsp[15], FuncEsp[38]};
        return getSla() + String.copyValueOf(Return0) + Clave + getSla();
    }

    /**
     * Four copies of table position 21, placed on both sides of an MPAR result.
     */
    public String getSla() {
        char[] Return0 = {FuncEsp[21], FuncEsp[21], FuncEsp[21], FuncEsp[21]};
        return String.copyValueOf(Return0);
    }

    /**
     * Fourteen table characters followed directly by Clave, with no separator. The last six
     * positions (36, 14, 19, 15, 15, 38) are the same as MPAR's prefix, so both forms share that
     * run.
     */
    public String MEXE(String Clave) {
        char[] Return0 = {FuncEsp[46], FuncEsp[35], FuncEsp[34], FuncEsp[36], FuncEsp[34], FuncEsp[4], FuncEsp[37], FuncEsp[9], FuncEsp[36], FuncEsp[14], FuncEsp[19], FuncEsp[15], FuncEsp[15], FuncEsp[38]};
        return String.copyValueOf(Return0) + Clave;
    }

    /**
     * One character from position 9, used as the separator by every getCon method.
     */
    public String getSpc() {
        char[] Return0 = {FuncEsp[9]};
        return String.copyValueOf(Return0);
    }

    /**
     * Adds getSpc on both sides of its five characters, unlike the other word getters, which leave
     * spacing to the getCon methods.
     */
    public String getDon() {
        char[] Return0 = {FuncEsp[18], FuncEsp[20], FuncEsp[14], FuncEsp[19], FuncEsp[14]};
        return getSpc() + String.copyValueOf(Return0) + getSpc();
    }

    public String getYyY() {
        char[] Return0 = {FuncEsp[13], FuncEsp[10], FuncEsp[11]};
        return String.copyValueOf(Return0);
    }
    /**
     * Fixed two-character markers, a letter followed by %, built without the table.
     */
    public String getClose(){
        char[] Retorno={'X','%'};
        return String.copyValueOf(Retorno);
    }
    public String getLow(){
        char[] Retorno={'L','%'};
        return String.copyValueOf(Retorno);
    }
    public String getBlw(){
        char[] Retorno={'B','%'};
        return String.copyValueOf(Retorno);
    }
    public String getHlw(){
        char[] Retorno={'H','%'};
        return String.copyValueOf(Retorno);
    }
    public String getIlw(){
        char[] Retorno={'I','%'};
        return String.copyValueOf(Retorno);
    }
    public String getYlw(){
        char[] Retorno={'Y','%'};
        return String.copyValueOf(Retorno);
    }
    public String getMlw(){
        char[] Retorno={'M','%'};
        return String.copyValueOf(Retorno);
    }
    public String getGlw(){
        char[] Retorno={'G','%'};
        return String.copyValueOf(Retorno);
    }
    public String getMod(){
        char[] Retorno={'g','e','s','i','n','v'};
        return String.copyValueOf(Retorno);
    }
    public String getPermission(){
        return Permisos;
    }
    public String getPuy() {
        char[] Return0 = {';'};
        return String.copyValueOf(Return0);
    }

    public String getSub() {
        char[] Return0 = {FuncEsp[3], FuncEsp[7], FuncEsp[5]};
        return String.copyValueOf(Return0);
    }

    public String getCom() {
        char[] Return0 = {FuncEsp[1]};
        return String.copyValueOf(Return0);
    }

    public String getApo() {
        char[] Return0 = {FuncEsp[2]};
        return String.copyValueOf(Return0);
    }

    public String getDos() {
        char[] Return0 = {FuncEsp[4]};
        return String.copyValueOf(Return0);
    }

    public String getIgu() {
        char[] Return0 = {FuncEsp[12]};
        return String.copyValueOf(Return0);
    }

    public String getCer() {
        char[] Return0 = {FuncEsp[15]};
        return String.copyValueOf(Return0);
    }

    public String getPar() {
        char[] Return0 = {FuncEsp[17]};
        return String.copyValueOf(Return0);
    }

    public String getCo1() {
        char[] Return0 = {FuncEsp[8]};
        return String.copyValueOf(Return0);
    }

    public String getCo2() {
        char[] Return0 = {FuncEsp[6]};
        return String.copyValueOf(Return0);
    }
    /**
     * Replaces the table: getStru drops the first two characters of val and the rest becomes
     * FuncEsp, so later getter calls use the new key. For example, a 49-character val gives a
     * 47-character table. A val shorter than two characters throws
     * StringIndexOutOfBoundsException, and a null val throws NullPointerException.
     */
    public void setCla(String val){
        ClaveEspecial=getStru(val);
        getUpC();
    }
    private void  getUpC(){
        FuncEsp=ClaveEspecial.toCharArray();
    }
    private String getStru(String val){
        return val.substring(2);
    }
}
