package com.weltavia.iqcentral;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int menudown=0x7f040001;
        public static final int menuup=0x7f040002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f070000;
        public static final int brightBlue=0x7f070001;
        public static final int brightGreen=0x7f070002;
        public static final int brightRed=0x7f070003;
        public static final int darkBlue=0x7f070004;
        public static final int darkGray=0x7f070005;
        public static final int lightGray=0x7f070006;
        public static final int offWhite=0x7f070007;
        public static final int transparent=0x7f070008;
        public static final int white=0x7f070009;
    }
    public static final class drawable {
        public static final int actionroundedshape=0x7f020000;
        public static final int add=0x7f020001;
        public static final int audio=0x7f020002;
        public static final int backbutton=0x7f020003;
        public static final int bluebtnbg=0x7f020004;
        public static final int bottomtabbg=0x7f020005;
        public static final int buttonbackg=0x7f020006;
        public static final int buttonpressed=0x7f020007;
        public static final int camera=0x7f020008;
        public static final int camerapressed=0x7f020009;
        public static final int canceldown=0x7f02000a;
        public static final int cancelup=0x7f02000b;
        public static final int close=0x7f02000c;
        public static final int del=0x7f02000d;
        public static final int delete=0x7f02000e;
        public static final int delpressed=0x7f02000f;
        public static final int donedown=0x7f020010;
        public static final int doneup=0x7f020011;
        public static final int edit=0x7f020012;
        public static final int flashauto=0x7f020013;
        public static final int flashoff=0x7f020014;
        public static final int flashon=0x7f020015;
        public static final int generalinfo=0x7f020016;
        public static final int gradientlayoutbg=0x7f020017;
        public static final int hardware=0x7f020018;
        public static final int hardwareconfig=0x7f020019;
        public static final int icon=0x7f02001a;
        public static final int iqemobilelogo=0x7f02001b;
        public static final int iqgearloginbg=0x7f02001c;
        public static final int iqlogo=0x7f02001d;
        public static final int iqtab32=0x7f02001e;
        public static final int mainbg=0x7f02001f;
        public static final int media=0x7f020020;
        public static final int mediastripbg=0x7f020021;
        public static final int mic=0x7f020022;
        public static final int micpressed=0x7f020023;
        public static final int mobilemediabg=0x7f020024;
        public static final int mobilemenubackg=0x7f020025;
        public static final int mobiletitlebarbg=0x7f020026;
        public static final int more=0x7f020027;
        public static final int more30=0x7f020028;
        public static final int ovalred=0x7f020029;
        public static final int pause24=0x7f02002a;
        public static final int pausepressed=0x7f02002b;
        public static final int photo=0x7f02002c;
        public static final int photos1=0x7f02002d;
        public static final int play=0x7f02002e;
        public static final int play24=0x7f02002f;
        public static final int playpressed=0x7f020030;
        public static final int recordactive=0x7f020031;
        public static final int recordnorm=0x7f020032;
        public static final int recordpressed=0x7f020033;
        public static final int red=0x7f020034;
        public static final int revert=0x7f020035;
        public static final int revertold=0x7f020036;
        public static final int revertpressed=0x7f020037;
        public static final int roundedshape=0x7f020038;
        public static final int search=0x7f020039;
        public static final int sidebarbg=0x7f02003a;
        public static final int sidebarrbgpng=0x7f02003b;
        public static final int singlemediamode=0x7f02003c;
        public static final int sites=0x7f02003d;
        public static final int stop=0x7f02003e;
        public static final int stop24=0x7f02003f;
        public static final int thrashpressed=0x7f020040;
        public static final int uploadbutton=0x7f020041;
        public static final int video=0x7f020042;
        public static final int videopressed=0x7f020043;
        public static final int voverlay=0x7f020044;
        public static final int vvideopressed=0x7f020045;
        public static final int widgets=0x7f020046;
        public static final int zoomin=0x7f020047;
        public static final int zoominpressed=0x7f020048;
        public static final int zoomout=0x7f020049;
        public static final int zoomoutpressed=0x7f02004a;
    }
    public static final class id {
        public static final int AudioIcon=0x7f090027;
        public static final int BackToPropertiesIcon=0x7f090015;
        public static final int ButtonProviderAdd=0x7f090045;
        public static final int ButtonProviderDelete=0x7f090047;
        public static final int ButtonProviderEdit=0x7f090046;
        public static final int ButtonSaveUrl=0x7f090021;
        public static final int CancelOptions=0x7f090039;
        public static final int InvisibleIcon=0x7f090016;
        public static final int LinearLayout01=0x7f090030;
        public static final int PhotoIcon=0x7f090025;
        public static final int RelativeLayout01=0x7f090000;
        public static final int SaveOptions=0x7f09003a;
        public static final int TableLayout01=0x7f09001c;
        public static final int TableLayout02=0x7f090048;
        public static final int TableLayoutAudioPlay=0x7f090009;
        public static final int TableLayoutCamera=0x7f090011;
        public static final int TableRow01=0x7f09001f;
        public static final int TableRow02=0x7f090020;
        public static final int TableRow02PhotoSurface=0x7f09000a;
        public static final int TableRow03=0x7f09004f;
        public static final int TableRow03Photo=0x7f090014;
        public static final int TableRow04=0x7f09004e;
        public static final int TableRow04Photo=0x7f09002a;
        public static final int TableRow05=0x7f09004d;
        public static final int TableRow05Photo=0x7f090029;
        public static final int TableRow06=0x7f09004c;
        public static final int TableRow06Photo=0x7f090028;
        public static final int TableRow07=0x7f090049;
        public static final int TableRow07Photo=0x7f09002b;
        public static final int TableRow08=0x7f09004b;
        public static final int TableRow08Photo=0x7f090024;
        public static final int TableRow09Photo=0x7f090031;
        public static final int TableRow10Photo=0x7f090036;
        public static final int TableRow13Photo=0x7f090037;
        public static final int TextUrl=0x7f09001e;
        public static final int TextView01=0x7f09004a;
        public static final int TextView02=0x7f09001d;
        public static final int UploadIcon=0x7f090018;
        public static final int VideoIcon=0x7f090026;
        public static final int activatebutton=0x7f090006;
        public static final int activationkey=0x7f090005;
        public static final int agreeLicense=0x7f090003;
        public static final int appView=0x7f09002f;
        public static final int audioplaycontrol=0x7f09000e;
        public static final int audioplaytime=0x7f09000c;
        public static final int audioplaywindow=0x7f09000b;
        public static final int audiorecordtime=0x7f09000f;
        public static final int button1=0x7f090051;
        public static final int checkBox1=0x7f090050;
        public static final int completed=0x7f090044;
        public static final int content=0x7f090034;
        public static final int deletethisaudio=0x7f09000d;
        public static final int deletethisphoto=0x7f09003e;
        public static final int deletethisvideo=0x7f090057;
        public static final int displayname=0x7f09002c;
        public static final int duration=0x7f09002e;
        public static final int flashlight=0x7f09003b;
        public static final int gallerylayout=0x7f090023;
        public static final int gallerylayoutholder=0x7f09001a;
        public static final int galleryouterLayout=0x7f090022;
        public static final int handle=0x7f090035;
        public static final int hprogressbar=0x7f090043;
        public static final int imageView1=0x7f090008;
        public static final int imageView2=0x7f090001;
        public static final int iqlogo=0x7f090032;
        public static final int linearLayout1=0x7f090002;
        public static final int linearLayout2=0x7f090052;
        public static final int linearLayoutdummy=0x7f090007;
        public static final int myNewVideoView=0x7f09005a;
        public static final int optionspanel=0x7f090038;
        public static final int pagenumber=0x7f090010;
        public static final int panel=0x7f090019;
        public static final int photoplaywindow=0x7f09003d;
        public static final int preview=0x7f09001b;
        public static final int quickviewbutton=0x7f090017;
        public static final int recordvideo=0x7f09005d;
        public static final int revertfromcamera=0x7f09003c;
        public static final int revertfromvideo=0x7f09005c;
        public static final int showOptions=0x7f090042;
        public static final int sidebartable=0x7f090013;
        public static final int slidingDrawer=0x7f090033;
        public static final int surfacecameralayoutparent=0x7f090012;
        public static final int takephoto=0x7f090041;
        public static final int textView1=0x7f090004;
        public static final int textViewHeader=0x7f090053;
        public static final int title=0x7f09002d;
        public static final int videoplaycontrol=0x7f090058;
        public static final int videoplaytime=0x7f090056;
        public static final int videoplaywindow=0x7f090055;
        public static final int videoplaywindowParent=0x7f090059;
        public static final int videotimelabel=0x7f09005b;
        public static final int viewPager=0x7f090054;
        public static final int zoominphoto=0x7f09003f;
        public static final int zoomoutphoto=0x7f090040;
    }
    public static final class layout {
        public static final int activate=0x7f030000;
        public static final int audioplaylayout=0x7f030001;
        public static final int audiorecordtime=0x7f030002;
        public static final int camerapreviewl=0x7f030003;
        public static final int chooser=0x7f030004;
        public static final int drawer=0x7f030005;
        public static final int editsite=0x7f030006;
        public static final int gallerymain=0x7f030007;
        public static final int info=0x7f030008;
        public static final int listitem=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int map=0x7f03000b;
        public static final int media=0x7f03000c;
        public static final int optionspanel=0x7f03000d;
        public static final int photoplaylayout=0x7f03000e;
        public static final int photosidebartake=0x7f03000f;
        public static final int progressbar=0x7f030010;
        public static final int providers=0x7f030011;
        public static final int quickview=0x7f030012;
        public static final int videoplaylayout=0x7f030013;
        public static final int videosidebartake=0x7f030014;
    }
    public static final class raw {
        public static final int click=0x7f060000;
        public static final int clickwav=0x7f060001;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int audio_format=0x7f080001;
        public static final int choose_format_title=0x7f080002;
        public static final int hello=0x7f080003;
        public static final int licenseagree=0x7f080004;
        public static final int start_recording=0x7f080005;
        public static final int stop_recording=0x7f080006;
    }
    public static final class styleable {
        public static final int[] Gallery1 = {
            0x0101004c
        };
        public static final int Gallery1_android_galleryItemBackground = 0;
        public static final int[] GalleryTheme = {
            0x0101004c
        };
        public static final int GalleryTheme_android_galleryItemBackground = 0;
        public static final int[] LabelView = {
        };
        public static final int[] SlidingPanel = {
        };
        public static final int[] TogglePrefAttrs = {
            0x01010094
        };
        public static final int TogglePrefAttrs_android_preferenceLayoutChild = 0;
        public static final int[] ViewfinderView = {
        };
    }
    public static final class xml {
        public static final int config=0x7f050000;
    }
}
